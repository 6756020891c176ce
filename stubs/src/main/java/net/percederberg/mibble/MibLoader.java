/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.percederberg.mibble.snmp.SnmpAccess;
import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.snmp.SnmpStatus;
import net.percederberg.mibble.type.CompoundConstraint;
import net.percederberg.mibble.type.Constraint;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.type.SequenceOfType;
import net.percederberg.mibble.type.SequenceType;
import net.percederberg.mibble.type.SizeConstraint;
import net.percederberg.mibble.type.StringType;
import net.percederberg.mibble.type.ValueConstraint;
import net.percederberg.mibble.type.ValueRangeConstraint;
import net.percederberg.mibble.value.NumberValue;
import net.percederberg.mibble.value.ObjectIdentifierValue;

import org.jsmiparser.parser.SmiDefaultParser;
import org.jsmiparser.smi.SmiIndex;
import org.jsmiparser.smi.SmiMib;
import org.jsmiparser.smi.SmiModule;
import org.jsmiparser.smi.SmiNamedNumber;
import org.jsmiparser.smi.SmiObjectType;
import org.jsmiparser.smi.SmiOidValue;
import org.jsmiparser.smi.SmiPrimitiveType;
import org.jsmiparser.smi.SmiRange;
import org.jsmiparser.smi.SmiRow;
import org.jsmiparser.smi.SmiSymbol;
import org.jsmiparser.smi.SmiTable;
import org.jsmiparser.smi.SmiType;
import org.jsmiparser.smi.SmiVariable;
import org.jsmiparser.util.problem.ProblemEvent;
import org.jsmiparser.util.problem.ProblemEventHandler;
import org.jsmiparser.util.problem.annotations.ProblemSeverity;

/**
 * Loads one MIB module file. The modules it imports are looked up by name in the directories
 * and classpath resource directories added, as files named like the module, optionally ending
 * in .txt, .mib, .my or .asn; all of them are parsed together by jsmiparser.
 */
public class MibLoader
{
	private static final String[] EXTENSIONS = { "", ".txt", ".mib", ".my", ".asn" };
	private static final Pattern MODULE_NAME = Pattern.compile("([A-Za-z][-A-Za-z0-9]*)\\s+DEFINITIONS\\s*::=");
	private static final Pattern IMPORT_FROM = Pattern.compile("\\bFROM\\s+([A-Za-z][-A-Za-z0-9]*)");

	private List m_dirs = new ArrayList();
	private List m_resourceDirs = new ArrayList();

	public MibLoader()
	{
	}

	public void addDir(File dir)
	{
		m_dirs.add(dir);
	}

	public void addResourceDir(String szPath)
	{
		m_resourceDirs.add(szPath.endsWith("/") ? szPath : szPath + "/");
	}

	public Mib load(File file) throws IOException, MibLoaderException
	{
		URL urlMain = file.toURI().toURL();
		String szText = read(urlMain);
		Matcher m = MODULE_NAME.matcher(stripComments(szText));
		if (!m.find())
		{
			MibLoaderLog log = new MibLoaderLog();
			log.add(file.getName() + ": no module definition found");
			throw new MibLoaderException(file, log);
		}
		String szModule = m.group(1);

		Set urls = new LinkedHashSet();
		urls.add(urlMain);
		collectImports(szText, urls, new LinkedHashSet());

		final MibLoaderLog log = new MibLoaderLog();
		SmiDefaultParser parser = new SmiDefaultParser(new ProblemEventHandler()
		{
			private int m_nErrors = 0;
			private int m_nTotal = 0;

			public void handle(ProblemEvent event)
			{
				m_nTotal++;
				if (event.getSeverity().compareTo(ProblemSeverity.ERROR) >= 0)
				{
					m_nErrors++;
					log.add(event.getLocalizedMessage());
				}
			}

			public boolean isOk()
			{
				return m_nErrors == 0;
			}

			public boolean isNotOk()
			{
				return m_nErrors != 0;
			}

			public int getSeverityCount(ProblemSeverity severity)
			{
				return severity.compareTo(ProblemSeverity.ERROR) >= 0 ? m_nErrors : 0;
			}

			public int getTotalCount()
			{
				return m_nTotal;
			}
		});
		parser.getFileParserPhase().setInputUrls(new ArrayList(urls));
		parser.setFailOnError(false);
		SmiMib smiMib;
		try
		{
			smiMib = parser.parse();
		}
		catch (RuntimeException re)
		{
			log.add(re.toString());
			throw new MibLoaderException(file, log);
		}
		if (log.errorCount() > 0)
		{
			throw new MibLoaderException(file, log);
		}
		SmiModule module = smiMib.findModule(szModule);
		if (module == null)
		{
			log.add(file.getName() + ": module " + szModule + " not parsed");
			throw new MibLoaderException(file, log);
		}
		return convert(module);
	}

	private void collectImports(String szText, Set urls, Set modulesSeen) throws IOException
	{
		Matcher m = IMPORT_FROM.matcher(importsSection(szText));
		while (m.find())
		{
			String szModule = m.group(1);
			if (!modulesSeen.add(szModule))
			{
				continue;
			}
			URL url = find(szModule);
			if (url != null && urls.add(url))
			{
				collectImports(read(url), urls, modulesSeen);
			}
		}
	}

	private URL find(String szModule) throws IOException
	{
		for (int e = 0; e < EXTENSIONS.length; e++)
		{
			for (Iterator iter = m_dirs.iterator(); iter.hasNext();)
			{
				File f = new File((File)iter.next(), szModule + EXTENSIONS[e]);
				if (f.isFile())
				{
					return f.toURI().toURL();
				}
			}
			for (Iterator iter = m_resourceDirs.iterator(); iter.hasNext();)
			{
				URL url = MibLoader.class.getResource(iter.next() + szModule + EXTENSIONS[e]);
				if (url != null)
				{
					return url;
				}
			}
		}
		return null;
	}

	private static String read(URL url) throws IOException
	{
		BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream(), "ISO-8859-1"));
		try
		{
			StringBuffer sb = new StringBuffer();
			for (String szLine = br.readLine(); szLine != null; szLine = br.readLine())
			{
				sb.append(szLine).append('\n');
			}
			return sb.toString();
		}
		finally
		{
			br.close();
		}
	}

	private static String stripComments(String szText)
	{
		return szText.replaceAll("--[^\\n]*", "");
	}

	/**
	 * The text between IMPORTS and the semicolon that ends it.
	 */
	private static String importsSection(String szText)
	{
		String szPlain = stripComments(szText);
		Matcher m = Pattern.compile("\\bIMPORTS\\b([^;]*);").matcher(szPlain);
		return m.find() ? m.group(1) : "";
	}

	// ---------------------------------------------------------------- jsmiparser to mibble

	private Mib convert(SmiModule module)
	{
		Mib mib = new Mib(module.getId());
		for (Iterator iter = module.getSymbols().iterator(); iter.hasNext();)
		{
			SmiSymbol symbol = (SmiSymbol)iter.next();
			if (symbol instanceof SmiOidValue)
			{
				SmiOidValue oidValue = (SmiOidValue)symbol;
				if (oidValue.getNode() == null)
				{
					continue;
				}
				MibType type = (symbol instanceof SmiObjectType) ? convertObjectType((SmiObjectType)symbol) : null;
				mib.addSymbol(new MibValueSymbol(mib, symbol.getId(), type, toOidValue(oidValue.getOid())));
			}
			else if (symbol instanceof SmiType)
			{
				mib.addSymbol(new MibTypeSymbol(mib, symbol.getId()));
			}
		}
		return mib;
	}

	private static ObjectIdentifierValue toOidValue(int[] anOid)
	{
		ObjectIdentifierValue oiv = null;
		for (int n = 0; n < anOid.length; n++)
		{
			oiv = new ObjectIdentifierValue(oiv, anOid[n]);
		}
		return oiv;
	}

	private SnmpObjectType convertObjectType(SmiObjectType objectType)
	{
		ArrayList index = new ArrayList();
		if (objectType instanceof SmiRow)
		{
			for (Iterator iter = ((SmiRow)objectType).getIndexes().iterator(); iter.hasNext();)
			{
				SmiVariable column = ((SmiIndex)iter.next()).getColumn();
				if (column != null && column.getNode() != null)
				{
					index.add(toOidValue(column.getOid()));
				}
			}
		}
		MibType syntax;
		if (objectType instanceof SmiTable)
		{
			syntax = new SequenceOfType(referenceSymbol(objectType.getType()), null);
		}
		else if (objectType instanceof SmiRow)
		{
			syntax = new SequenceType(referenceSymbol(objectType.getType()));
		}
		else if (objectType instanceof SmiVariable)
		{
			syntax = convertSyntax((SmiVariable)objectType);
		}
		else
		{
			syntax = null;
		}
		return new SnmpObjectType(syntax, SnmpAccess.fromName(String.valueOf(objectType.getAccessAll())),
			SnmpStatus.fromName(String.valueOf(objectType.getStatus())), objectType.getDescription(), index);
	}

	private static final Set BUILT_IN = new LinkedHashSet(java.util.Arrays.asList(new String[] {
		"INTEGER", "OCTET STRING", "OBJECT IDENTIFIER", "BITS" }));

	/**
	 * The named type the syntax refers to, such as DisplayString for "DisplayString (SIZE (0..32))";
	 * none for the built-in types.
	 */
	private MibTypeSymbol referenceSymbol(SmiType type)
	{
		for (SmiType t = type; t != null; t = t.getBaseType())
		{
			if (t.getId() != null)
			{
				return BUILT_IN.contains(t.getId()) ? null : new MibTypeSymbol(null, t.getId());
			}
		}
		return null;
	}

	private MibType convertSyntax(SmiVariable variable)
	{
		SmiType type = variable.getType();
		SmiPrimitiveType primitive = variable.getPrimitiveType();
		MibTypeSymbol reference = referenceSymbol(type);
		if (primitive == null)
		{
			return new MibType(reference);
		}
		switch (primitive)
		{
			case ENUM:
			case INTEGER:
			case INTEGER_32:
			case COUNTER_32:
			case GAUGE_32:
			case UNSIGNED_32:
			case TIME_TICKS:
			case COUNTER_64:
			{
				List enums = null;
				List ranges = null;
				for (SmiType t = type; t != null; t = t.getBaseType())
				{
					if (enums == null && t.getEnumValues() != null && !t.getEnumValues().isEmpty())
					{
						enums = t.getEnumValues();
					}
					if (ranges == null && t.getRangeConstraints() != null && !t.getRangeConstraints().isEmpty())
					{
						ranges = t.getRangeConstraints();
					}
				}
				MibValueSymbol[] symbols = null;
				if (enums != null)
				{
					symbols = new MibValueSymbol[enums.size()];
					for (int n = 0; n < symbols.length; n++)
					{
						SmiNamedNumber nn = (SmiNamedNumber)enums.get(n);
						symbols[n] = new MibValueSymbol(null, nn.getId(), null, new NumberValue(nn.getValue()));
					}
				}
				return new IntegerType(reference, symbols, rangeConstraint(ranges));
			}
			case OCTET_STRING:
			case IP_ADDRESS:
			case OPAQUE:
			{
				List sizes = null;
				for (SmiType t = type; t != null && sizes == null; t = t.getBaseType())
				{
					if (t.getSizeConstraints() != null && !t.getSizeConstraints().isEmpty())
					{
						sizes = t.getSizeConstraints();
					}
				}
				Constraint constraint = null;
				if (sizes != null)
				{
					ArrayList values = new ArrayList();
					for (Iterator iter = sizes.iterator(); iter.hasNext();)
					{
						values.add(toConstraint((SmiRange)iter.next()));
					}
					constraint = new SizeConstraint(values);
				}
				return new StringType(reference, constraint);
			}
			default:
				return new MibType(reference);
		}
	}

	private static Constraint toConstraint(SmiRange range)
	{
		BigInteger min = range.getMinValue();
		BigInteger max = range.getMaxValue();
		if (min.equals(max))
		{
			return new ValueConstraint(new NumberValue(min));
		}
		return new ValueRangeConstraint(new NumberValue(min), new NumberValue(max));
	}

	private static Constraint rangeConstraint(List ranges)
	{
		if (ranges == null)
		{
			return null;
		}
		if (ranges.size() == 1)
		{
			return toConstraint((SmiRange)ranges.get(0));
		}
		ArrayList list = new ArrayList();
		for (Iterator iter = ranges.iterator(); iter.hasNext();)
		{
			list.add(toConstraint((SmiRange)iter.next()));
		}
		return new CompoundConstraint(list);
	}
}
