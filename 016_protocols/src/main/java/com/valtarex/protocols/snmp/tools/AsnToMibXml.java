/*
 * Command-line tool that loads an ASN.1 MIB source file through MibbleLoader and writes each MIB
 * in the Mib registry's map to NAME.xml using one shared MibXmlExporter. Arguments are parsed in
 * one pass. The -ref, -resRef and -class options each mark the next non-option argument as their
 * value, and any other bare argument is the single MIB file. Reference paths are registered with
 * MibbleLoader during parsing, so they are in place before loadMib runs. With -class,
 * generateClass also writes a Java source stub whose static initializer reads the exported XML
 * from the classpath root.
 */
package com.valtarex.protocols.snmp.tools;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.Mib;
import com.valtarex.protocols.snmp.MibXmlExporter;
import com.valtarex.protocols.snmp.MibbleLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

/*******************************************************************************
 * <p> 
 * Command Line Utility to Read a MIB file and Write out a MIB XML 
 * File Describing it, Optionally Generating a Java Class File to Load the
 * MIB XML from the classpath.
 * </p>
 ******************************************************************************/

public class AsnToMibXml
{

   /**
    * Private constructor, so the class is only used through its static main.
    */
   private AsnToMibXml()
   {
   }

   /**
    * Prints help and then ends the JVM with nExit (0 for help, 1 for errors), so the checks in
    * main rely on this call never returning.
    */
   private static void usage( int nExit )
   {
      System.out.println();
      System.out.println( "ASN.1 To MIB XML Conversion Utility" );
      System.out.println( "--------------------------------------" );
      System.out.println( "Usage: java " + AsnToMibXml.class.getName() + " " + "[-full] [-ref REFERENCEPATHS]* [-resRef REFERENCEPATHS]* [MIBFILE] [-class CLASSNAME]" );
      System.out.println("");
      System.out.println("-full    - Causes Output Files to Include Full MIB Information Including Descriptions." );
      System.out.println("-ref     - Specifies directories containing referenced MIBs." );
      System.out.println("-resRef  - Specifies paths to MIBs stored as resources." );
      System.out.println("-class   - Specifies to generate a stub class to load the MIB." );
      System.exit(nExit);
   }

   /**************************************************************************
    * Main Entry Point
    * 
    * @param args - Command Line Arguments
    *               Supported Arguments:
    *               -full  <- Causes Export to Include All MIB Information
    *                          Including Descriptions.
    *               -ref   <- PathSpec ( Adds Reference Paths for MIB Loading )
    *               -resRef <- PathSpec ( Adds Reference Resource Paths for MIB Loading )
    *               -class <- ClassSpec ( Generates a Java Class Used to Load XML Mib )
    *               -?     <- Shows Help
    *              FileSpec - Path to MIB file to load
    *              PathSpec - File Path or Resource Path
    *              ClassSpec- Fully Qualified Class Name
    *                               
    **************************************************************************/

   public static void main( String[] args ) throws Exception
   {
      Trace.startLogging( null );
      String mibName = null;
      String className = null;
      // Pending-value flags: an option sets one, and the next bare argument consumes and clears
      // it. If an option comes last with no value, its flag stays set and has no effect.
      boolean bRefs = false;
      boolean bResRefs = false;
      boolean bExDesc = false;
      boolean bClass = false;
      for( int x = 0; x < args.length; x++ )
      {
         String szParam = args[ x ];
         if( szParam.equals( "-full" ) )
         {
            bExDesc = true;
            System.out.println( "Full Export Enabled" );
         }
         else if( szParam.equals( "-class" ) )
         {
            bClass = true;
         }
         else if( szParam.equals( "-ref" ) )
         {
            bRefs = true;
         }
         else if( szParam.equals( "-resRef" ) )
         {
            bResRefs = true;
         }
         else if( szParam.equals( "-help" ) )
         {
            usage( 0 );
         }
         else if( szParam.equals( "-?" ) )
         {
            usage( 0 );
         }
         else if( szParam.startsWith( "-" ) )
         {
            System.out.println( "ERROR: Invalid Option!" );
            usage( 1 );
         }
         else if( bRefs )
         {
            bRefs = false;
            // Splits on the platform path separator and skips empty pieces. For example,
            // "dirA::dirB" on a system whose separator is ":" adds two paths.
            String[] paths = szParam.split( File.pathSeparator );
            for( int y = 0; y < paths.length; y++ )
            {
               if( paths[ y ].length() > 0 )
               {
                  MibbleLoader.addReferencePath( new File( paths[ y ] ) );
                  System.out.println( "Added Reference Path: " + paths[ y ] );
               }
            }
         }
         else if( bResRefs )
         {
            bResRefs = false;
            // Same splitting and empty-piece rule as -ref, but each piece is passed to
            // MibbleLoader as a resource path string, not a File.
            String[] paths = szParam.split( File.pathSeparator );
            for( int y = 0; y < paths.length; y++ )
            {
               if( paths[ y ].length() > 0 )
               {
                  MibbleLoader.addResourceReferencePath( paths[ y ] );
                  System.out.println( "Added Resource Reference Path: " + paths[ y ] );
               }
            }
         }
         else if( bClass )
         {
            bClass = false;
            // Only one class name is allowed; a second one exits with status 1.
            if( className != null )
            {
               System.out.println( "ERROR: Cannot Specify Multiple Class Files for Export" );
               usage( 1 );
            }
            className = szParam;
         }
         else
         {
            // A second bare argument counts as a second MIB file and is rejected.
            if( mibName != null )
            {
               System.out.println( "ERROR: Cannot Specify Multiple MIB Files for Import/Export" );
               usage( 1 );
            }
            mibName = szParam;
         }
      }
      // Because usage never returns, mibName is non-null from here on.
      if( mibName == null )
      {
         System.out.println( "ERROR: No Mib Name Given!" );
         usage( 1 );
      }

      long start = System.currentTimeMillis();

      System.out.println( "Loading Mib: " + mibName );
      MibbleLoader.loadMib( new File( mibName ), true );
      long end = System.currentTimeMillis();
      System.out.println( "Read ASN Files in " + ( end - start ) + "ms" );
      Mib.dumpLoadedMibs( true );

      // Every entry of this map is exported below, not only the file named on the command line;
      // each key is cast to String and used as an output file base name.
      Map mibs = Mib.getAllMibs();
      Trace.logInfo( "AsnToMibXml:main", "Loaded These Mibs: " + mibs );

      // One exporter serves the whole loop, so the description setting applies to every MIB
      // written.
      MibXmlExporter mxe = new MibXmlExporter();
      mxe.setExportDescriptions( bExDesc );
      start = System.currentTimeMillis();
      for( Iterator iter = mibs.keySet().iterator(); iter.hasNext(); )
      {
         String szName = (String)iter.next();
         System.out.println( "Exporting Mib: " + szName + ".xml" );
         // A relative name, so output lands in the working directory. For example, a key of IF-MIB
         // gives IF-MIB.xml, replacing any existing file of that name.
         FileOutputStream fos = new FileOutputStream( szName + ".xml" );
         mxe.export( szName, fos );
         fos.close();
         // This runs once per exported MIB with the same class name, so the source file is
         // rewritten on each pass. The file left on disk loads the last MIB in the map's iteration
         // order.
         if( className != null )
         {
            System.out.println( "Generating Class: " + className );
            generateClass( className, szName + ".xml" );
         }
      }
      end = System.currentTimeMillis();
      System.out.println( "Exported XML File in " + ( end - start ) + "ms" );
   }

   /**
    * Turns a fully qualified class name into a source path and a package. For example,
    * "a.b.Loader" gives ./a/b/Loader.java, package a.b, and simple name Loader. With no dot, no
    * package line is written and the file goes straight into the working directory.
    */
   private static void generateClass( String szClassName, String szMibName ) throws IOException
   {
      String szFile = szClassName.replace( '.', File.separatorChar ) + ".java";
      String szPackage = null;
      int nIdx = szClassName.lastIndexOf( '.' );
      if( nIdx != -1 )
      {
         szPackage = szClassName.substring( 0, nIdx );
         szClassName = szClassName.substring( nIdx + 1 );
      }
      // The "." prefix means getParentFile is non-null even for a class with no package, so mkdirs
      // always has a directory to create or find.
      File file = new File( "." + File.separator + szFile );
      file.getParentFile().mkdirs();
      // Any existing source file at this path is overwritten.
      FileOutputStream fos = new FileOutputStream( file );
      PrintWriter pwJavaFile = new PrintWriter( fos );
      pwJavaFile.println( "/*******************************************************************************" );
      pwJavaFile.println( "* " + file.getName() );
      pwJavaFile.println( "* " );
      pwJavaFile.println( "* Auto Generated" );
      pwJavaFile.println( "* " );
      pwJavaFile.println( "* Copyright (c) 2004 Example Corporation" );
      pwJavaFile.println( "******************************************************************************/" );
      // The package statement must come before the imports in the generated file, which is why it
      // is emitted right after the header block.
      if( szPackage != null )
         pwJavaFile.println( "package " + szPackage + ";" );
      pwJavaFile.println( "" );
      pwJavaFile.println( "import java.io.*;" );
      pwJavaFile.println( "" );
      pwJavaFile.println( "import com.valtarex.lib.debug.*;" );
      pwJavaFile.println( "import com.valtarex.protocols.snmp.*;" );
      pwJavaFile.println( "" );
      pwJavaFile.println( "/*******************************************************************************" );
      pwJavaFile.println( "* <p>" );
      pwJavaFile.println( "* Class to load the " + szMibName + " MIB. This class was" );
      pwJavaFile.println( "* automatically generated by the AsnToMibXml utility" );
      pwJavaFile.println( "* </p>" );
      pwJavaFile.println( "* " );
      pwJavaFile.println( "* @author Alex Sample" );
      pwJavaFile.println( "*******************************************************************************/" );
      pwJavaFile.println( "" );
      pwJavaFile.println( "public final class " + szClassName );
      pwJavaFile.println( "{" );
      pwJavaFile.println( "" );
      pwJavaFile.println( "   /***************************************************************************" );
      pwJavaFile.println( "   * Static Initializer Loads the MIB XML as a Resource using MibXmlLoader " );
      pwJavaFile.println( "   ***************************************************************************/" );
      pwJavaFile.println( "   static" );
      pwJavaFile.println( "   {" );
      pwJavaFile.println( "      try" );
      pwJavaFile.println( "      {" );
      pwJavaFile.println( "         Trace.logInfo( \"" + szClassName + ":<clinit>\" , \"Loading MIB " + szMibName + "\" );" );
      // The generated lookup uses "/" + szMibName, an absolute resource name. The exported XML
      // must therefore sit at the classpath root, not in the class's package folder.
      pwJavaFile.println( "         InputStream is = " + szClassName + ".class.getResourceAsStream( \"/" + szMibName + "\");" );
      pwJavaFile.println( "         MibXmlLoader.loadMib( is );" );
      pwJavaFile.println( "         Trace.logInfo( \"" + szClassName + ":<clinit>\" , \"Loaded MIB " + szMibName + "\" );" );
      pwJavaFile.println( "      }" );
      // The generated initializer only logs IOException and NullPointerException and does not
      // rethrow them. Initializing the generated class therefore completes even if the MIB fails
      // to load.
      pwJavaFile.println( "      catch ( IOException ioe )" );
      pwJavaFile.println( "      {" );
      pwJavaFile.println( "         Trace.logError( \"" + szClassName + ":<clinit>\" , \"Could Not Load Mib: " + szMibName + "\", ioe );" );
      pwJavaFile.println( "      }" );
      pwJavaFile.println( "      catch ( NullPointerException npe )" );
      pwJavaFile.println( "      {" );
      pwJavaFile.println( "         Trace.logError( \"" + szClassName + ":<clinit>\" , \"Could Not Load Mib: " + szMibName + "\", npe );" );
      pwJavaFile.println( "      }" );
      pwJavaFile.println( "   }" );
      pwJavaFile.println( "}" );
      // Flushing the PrintWriter is needed because closing fos directly would drop any text still
      // held in the writer's buffer.
      pwJavaFile.flush();
      fos.close();
   }
}
