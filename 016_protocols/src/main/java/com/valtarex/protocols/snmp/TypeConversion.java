package com.valtarex.protocols.snmp;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * Provides methods for casting objects to various types. In nearly all cases, you are guaranteed
 * that the methods of this class will result in a non-null value. The methods of this class are
 * relaxed about their arguments. For example, the asInt method will attempt to cast its argument to
 * an integer, but if the cast fails, it will simply return the default value rather than throwing
 * an exception.
 */
public class TypeConversion
{

   /**
    * Lazily filled by asObject on first use so each class literal is resolved at most once;
    * package-private, so the cache can be preset or cleared from within the package.
    */
   static Class<?> bigDecimalClass;
   static Class<?> bigIntegerClass;
   static Class<?> booleanClass;
   static Class<?> byteClass;
   static Class<?> byteArrayClass;
   static Class<?> characterClass;
   static Class<?> doubleClass;
   static Class<?> floatClass;
   static Class<?> integerClass;
   static Class<?> longClass;
   static Class<?> ipAddressClass;
   static Class<?> macAddressClass;
   static Class<?> numberClass;
   static Class<?> shortClass;
   static Class<?> stringClass;

   /**
    * No instances; every member is static.
    */
   private TypeConversion()
   {
   }

   /**
    * Casts an object to a byte with a default value of zero. <br>
    * <b>Calling this method is equivalent to calling <code>asByte(obj, (byte)0)</code></b>
    */
   public static byte asByte(Object obj)
   {
      return asByte(obj, (byte)0);
   }

   /**
    * Casts an object to a byte. If the object does not represent a number, the default byte value
    * is returned.
    */
   public static byte asByte(Object obj, byte byDefault)
   {
      // Passing null as the default lets a failed conversion be told apart from a real zero.
      Number num = asNumber(obj, null);
      if (num == null)
         return byDefault;
      // Narrowing keeps only the low 8 bits, so 300 becomes 44 and a string such as "256" becomes
      // 0.
      return num.byteValue();
   }

   /**
    * Casts an object to a char with a default value of zero. <br>
    * <b>Calling this method is equivalent to calling <code>asChar(obj, '\0')</code></b>
    */
   public static char asChar(Object obj)
   {
      return asChar(obj, '\0');
   }

   /**
    * Casts an object to a char. If the string value of the object is null or empty then the
    * default char value is returned. <br>
    * <b>Calling this method is equivalent to calling <code>asString(obj).charAt(0)</code> with a
    * condition for an empty string or null returned by asString.</b>
    */
   public static char asChar(Object obj, char cDefault)
   {
      String sz = asString(obj);
      if (sz == null || sz.length() == 0)
         return cDefault;
      return sz.charAt(0);
   }

   /**
    * Casts an object to a short with a default value of zero. <br>
    * <b>Calling this method is equivalent to calling <code>asShort(obj, (short)0)</code></b>
    */
   public static short asShort(Object obj)
   {
      return asShort(obj, (short)0);
   }

   /**
    * Casts an object to a short. If the object does not represent a number, the default short
    * value is returned.
    */
   public static short asShort(Object obj, short sDefault)
   {
      Number num = asNumber(obj, null);
      if (num == null)
         return sDefault;
      // Keeps the low 16 bits, so 70000 becomes 4464.
      return num.shortValue();
   }

   /**
    * Casts an object to an int with a default value of zero. <br>
    * <b>Calling this method is equivalent to calling <code>asInt(obj, 0)</code></b>
    */
   public static int asInt(Object obj)
   {
      return asInt(obj, 0);
   }

   /**
    * Casts an object to an int. If the object does not represent a number, the default int value
    * is returned.
    */
   public static int asInt(Object obj, int nDefault)
   {
      Number num = asNumber(obj, null);
      if (num == null)
         return nDefault;
      // Keeps the low 32 bits; a BigInteger parsed from a long decimal string wraps instead of
      // failing.
      return num.intValue();
   }

   /**
    * Casts an object to a boolean with a default value of false. <br>
    * <b>Calling this method is equivalent to calling <code>asBoolean(obj, false)</code></b>
    */
   public static boolean asBoolean(Object obj)
   {
      return asBoolean(obj, false);
   }

   /**
    * Casts an object to a boolean. If the string value of the given object does not start with
    * 't', 'T', 'f' or 'F', the default boolean value is returned. <br>
    * <b>Calling this method is logically equivalent to retrieving the first character of the result
    * of asString(obj) and performing the following switch statement: <br>
    * 
    * <pre>
    * char ch = s.charAt(0);
    * switch (ch)
    * {
    *    case 't':
    *    case 'T':
    *       return true;
    *       
    *    case 'f':
    *    case 'F':
    *       return false;
    * }
    * return bDefault;
    * </pre>
    * </b>
    */
   public static boolean asBoolean(Object obj, boolean bDefault)
   {
      String szValue = asString(obj);
      if (szValue != null && szValue.length() > 0)
      {
         // Only the first character counts, so "yes" falls through to the default while "true",
         // "tRuE" and "false!" are all accepted.
         char ch = szValue.charAt(0);
         switch (ch)
         {
            case 't':
            case 'T':
               return true;

            case 'f':
            case 'F':
               return false;
         }
      }
      return bDefault;
   }

   /**
    * Casts an obejct to a long with a default value of zero. <br>
    * <b>Calling this method is equivalent to calling <code>asLong(obj, 0L)</code></b>
    */
   public static long asLong(Object obj)
   {
      return asLong(obj, 0L);
   }

   /**
    * Casts an object to a long. If the object does not represent a number, the default long value
    * is returned.
    */
   public static long asLong(Object obj, long lDefault)
   {
      Number num = asNumber(obj, null);
      if (num == null)
         return lDefault;
      return num.longValue();
   }

   /**
    * Casts an object to a float with a default value of zero. <br>
    * <b>Calling this method is equivalent to calling <code>asFloat(obj, 0.0f)</code></b>
    */
   public static float asFloat(Object obj)
   {
      return asFloat(obj, 0.0f);
   }

   /**
    * Casts an object to a float. If the object does not represent a number, the default float
    * value is returned.
    */
   public static float asFloat(Object obj, float fDefault)
   {
      Number num = asNumber(obj, null);
      if (num == null)
         num = asBigDecimal(obj, null);
      if (num == null)
         return fDefault;
      return num.floatValue();
   }

   /**
    * Casts an object to a double with a default value of zero. <br>
    * <b>Calling this method is equivalent to calling <code>asDouble(obj, 0.0)</code></b>
    */
   public static double asDouble(Object obj)
   {
      return asDouble(obj, 0.0);
   }

   /**
    * Casts an object to a double. If the object does not represent a number, the default double
    * value is returned.
    */
   public static double asDouble(Object obj, double fDefault)
   {
      Number num = asNumber(obj, null);
      if (num == null)
         num = asBigDecimal(obj, null);
      if (num == null)
         return fDefault;
      return num.doubleValue();
   }

   /**
    * Casts an object to a BigInteger with a default value of BigInteger.ZERO. <br>
    * <b>Calling this method is equivalent to calling <code>asBigInteger(obj, BigInteger.ZERO)</code></b>
    */
   public static BigInteger asBigInteger(Object obj)
   {
      return asBigInteger(obj, BigInteger.ZERO);
   }

   /**
    * Casts an object to a BigInteger. <br>
    * It does this by converting obj to a Number, then constructing a new BigInteger
    * object based on the toString() of the resulting number. If obj does not represent
    * a number then the default value is returned.
    */
   public static BigInteger asBigInteger(Object obj, BigInteger biDefault)
   {
      Number num = asNumber(obj, null);
      if (num == null)
         return biDefault;
      // Going through toString means a Double such as 1.5 yields "1.5", which the BigInteger
      // constructor rejects with NumberFormatException; the default is returned in that case.
      try
      {
         return new BigInteger(num.toString());
      }
      catch (NumberFormatException nfe)
      {
         return biDefault;
      }
   }

   /**
    * Casts an object to a BigDecimal with a default value of BigDecimal.valueOf(0). <br>
    * <b>Calling this method is equivalent to calling <code>asBigDecimal(obj, BigDecimal.valueOf(0))</code></b>
    */
   public static BigDecimal asBigDecimal(Object obj)
   {
      return asBigDecimal(obj, BigDecimal.valueOf(0));
   }

   /**
    * Casts an object to a BigDecimal. <br>
    * It does this by converting obj to a Number, then constructing a new BigDecimal
    * object based on the toString() of the resulting number. If obj does not represent
    * a number then the default value is returned.
    */
   public static BigDecimal asBigDecimal(Object obj, BigDecimal bdDefault)
   {
      Number num = asNumber(obj, null);
      if (num == null)
      {
         // asNumber reads whole numbers only; a string with a fraction or an exponent, such as
         // "1.5", is read here.
         try
         {
            return new BigDecimal(asString(obj, ""));
         }
         catch (NumberFormatException nfe)
         {
            return bdDefault;
         }
      }
      // toString of a Double such as 1.0E10 is still accepted by BigDecimal, but NaN or Infinity
      // throw NumberFormatException out of this method.
      return new BigDecimal(num.toString());
   }

   /**
    * Casts an object to a String with a null default value. <br>
    * <b>Calling this method is equivalent to calling <code>asString(obj, null)</code></b>
    */
   public static String asString(Object obj)
   {
      return asString(obj, null);
   }

   /**
    * Casts an object to a String. Since all objects have a toString() method, this should result in
    * the cast. <br>
    * <b>If obj is a byte[], asString will attempt to convert it to a UTF-8 string.
    * If this causes an exception, it will return the default value. If obj is a char[],
    * it is converted to a string directly. If the object is an IpAddress or a MacAddress,
    * asString will return the string representation of the address. For all other types, 
    * this method will invoke the object's toString() method. 
    * If obj itself is null, the default string value is returned.</b>
    */
   public static String asString(Object obj, String szDefault)
   {
      if (obj == null)
         return szDefault;
      // Checked first so a String is returned as the same instance with no copy.
      if (obj instanceof String)
         return (String)obj;
      if (obj instanceof byte[])
      {
         try
         {
            // A named charset that is missing throws UnsupportedEncodingException, which is the
            // only failure mapped to the default; malformed bytes are replaced rather than
            // rejected.
            return new String((byte[])obj, "utf-8");
         }
         catch (UnsupportedEncodingException uee)
         {
            return szDefault;
         }
      }
      if (obj instanceof char[])
         return new String((char[])obj);

      // These address types are given getString ahead of toString so the address text, not the
      // object form, is produced.
      if (obj instanceof MacAddress)
         return ((MacAddress)obj).getString();

      if (obj instanceof IpAddress)
         return ((IpAddress)obj).getString();

      return obj.toString();
   }

   /**
    * Casts an object to an IpAddress. If this cast fails, a null value is returned. <br>
    * <b>Calling this method is equivalent to calling <code>asIpAddress(obj, null)</code></b>
    */
   public static IpAddress asIpAddress(Object obj)
   {
      return asIpAddress(obj, null);
   }

   /**
    * Casts an object to an IpAddress. If this cast fails, the <b>iaDefault</b> value is returned.
    * <br>
    * If obj is an IpAddress object, the method will return that object. <br>
    * If obj is an InetAddress object, the method will return a new IpAdress that corresponds to the
    * same word address. <br>
    * If obj is a byte array, the method will construct a new IpAddress object from the array. <br>
    * If obj is a Number, the return value is the IpAddress corresponding to the word address. <br>
    * For any other type of object, the method will interpret the toString() value of the object as
    * an IP address.
    */
   public static IpAddress asIpAddress(Object obj, IpAddress iaDefault)
   {
      // Every constructor failure below, including a malformed address string, is swallowed and
      // turned into the default.
      try
      {
         if (obj == null)
            return iaDefault;
         if (obj instanceof IpAddress)
            return (IpAddress)obj;
         if (obj instanceof InetAddress)
            return new IpAddress(((InetAddress)obj).getAddress());
         if (obj instanceof byte[])
            return new IpAddress((byte[])obj);
         // A Number is taken as the whole address in one word, read through longValue, so a Double
         // is truncated first.
         if (obj instanceof Number)
            return new IpAddress(((Number)obj).longValue());
         // The empty-string default only matters if asString returned null; for a non-null obj it
         // always returns text.
         return new IpAddress(asString(obj, ""));
      }
      catch (Exception eia)
      {
         return iaDefault;
      }
   }

   /**
    * Casts an object to a MacAddress. If the object cannot be cast, a null value is returned. <br>
    * <b>Calling this method is equivalent to calling <code>asMacAddress(obj, null)</code></b>
    */
   public static MacAddress asMacAddress(Object obj)
   {
      return asMacAddress(obj, null);
   }

   /**
    * Casts an object to a MacAddress. If the object cannot be cast, the given <b>maDefault</b> is
    * returned. <br>
    * If obj is a MacAddress object, then the object itself is returned. <br>
    * If obj is a byte array, the array is passed to the MacAddress constructor, and the resulting
    * object is returned. <br>
    * Otherwise, the method interprets the obj according to the value of asString(obj). If that
    * is null, it passes "" to the MacAddress constructor, otherwise it passes the string. <br>
    * In the above cases, if the MacAddress constructor throws an exception, the default value is
    * returned.
    */
   public static MacAddress asMacAddress(Object obj, MacAddress maDefault)
   {
      try
      {
         if (obj == null)
            return maDefault;
         if (obj instanceof MacAddress)
            return (MacAddress)obj;
         if (obj instanceof byte[])
            return new MacAddress((byte[])obj);
         // Byte arrays go to the constructor directly; anything else is parsed from its text form.
         return new MacAddress(asString(obj, ""));
      }
      catch (Exception eia)
      {
         return maDefault;
      }
   }

   /**
    * Casts an object to a byte array, or null if the cast fails. <br>
    * <b>Calling this method is equivalent to calling <code>asByteArray(obj, null)</code></b>
    */
   public static byte[] asByteArray(Object obj)
   {
      return asByteArray(obj, null);
   }

   /**
    * Casts an object to a byte array. <br>
    * <br>
    * The java.nio.ByteBuffer class is used to move from primitive arrays to byte arrays, so
    * certain encoding information is lost. Please keep this in mind. <br>
    * <br>
    * This method can be used to cast objects to byte arrays by using the following logic: <br>
    * <ol>
    * <li>If obj is null, the default value is returned.</li>
    * <li>If obj is a byte array, it is returned with no changes.</li>
    * <li>If obj is a char, short, int, long, float or double array, its contents are copied
    * into a new byte array through a ByteBuffer.</li>
    * <li>If obj is an InetAddress, asByteArray returns obj.getAddress().</li>
    * <li>If obj is an IpAddress, asByteArray returns obj.getBytes().</li>
    * <li>If obj is a MacAddress, asByteArray returns obj.getBytes().</li>
    * <li>Otherwise, the asString() of the object is taken, and if that is not null, the string is
    * converted to a byte array according to UTF-8. If this conversion fails, the default byte array
    * is returned.</li>
    * </ol>
    */
   public static byte[] asByteArray(Object obj, byte[] abyDefault)
   {
      if (obj != null)
      {
         // The caller's own array is returned, not a copy, so changes to the result change the
         // input.
         if (obj instanceof byte[])
            return (byte[])obj;
         else if (obj instanceof char[])
         {
            // Each char takes 2 bytes; a 3-char array gives a 6-byte result.
            byte[] ret = new byte[((char[])obj).length * 2];
            // A wrapped ByteBuffer is big-endian by default, so the high byte of each element
            // comes first.
            ByteBuffer.wrap(ret).asCharBuffer().put((char[])obj);
            return ret;
         }
         else if (obj instanceof short[])
         {
            byte[] ret = new byte[((short[])obj).length * 2];
            ByteBuffer.wrap(ret).asShortBuffer().put((short[])obj);
            return ret;
         }
         else if (obj instanceof int[])
         {
            // 4 bytes per int, big-endian: {1} becomes 00 00 00 01.
            byte[] ret = new byte[((int[])obj).length * 4];
            ByteBuffer.wrap(ret).asIntBuffer().put((int[])obj);
            return ret;
         }
         else if (obj instanceof long[])
         {
            // 8 bytes per long; the length product overflows int for arrays longer than about 268
            // million elements.
            byte[] ret = new byte[((long[])obj).length * 8];
            ByteBuffer.wrap(ret).asLongBuffer().put((long[])obj);
            return ret;
         }
         else if (obj instanceof float[])
         {
            // Floats are stored as their IEEE 754 bit patterns, 4 bytes each.
            byte[] ret = new byte[((float[])obj).length * 4];
            ByteBuffer.wrap(ret).asFloatBuffer().put((float[])obj);
            return ret;
         }
         else if (obj instanceof double[])
         {
            byte[] ret = new byte[((double[])obj).length * 8];
            ByteBuffer.wrap(ret).asDoubleBuffer().put((double[])obj);
            return ret;
         }

         else if (obj instanceof InetAddress)
            return ((InetAddress)obj).getAddress();
         else if (obj instanceof IpAddress)
            return ((IpAddress)obj).getBytes();
         else if (obj instanceof MacAddress)
            return ((MacAddress)obj).getBytes();

         // For a non-null obj asString never gives null, so this check only guards the default
         // path.
         String szValue = asString(obj);
         if (szValue == null)
            return abyDefault;

         try
         {
            return szValue.getBytes("utf-8");
         }
         catch (UnsupportedEncodingException uee)
         {
            return abyDefault;
         }
      }
      return abyDefault;
   }

   /**
    * calling this method is equivalent to <code>asNumber(obj, BigInteger.ZERO)</code>
    */
   public static Number asNumber(Object obj)
   {
      return asNumber(obj, BigInteger.ZERO);
   }

   /**
    * Casts an object to a Number. <br>
    * The following logic is used to cast the number: <br>
    * <ol>
    * <li>If the obj is itself a Number, that is returned.</li>
    * <li>If the obj is a byte[], a new BigInteger is returned based on the contents of the
    * array.</li>
    * <li>If the obj is a Character, an Integer corresponding to that Character, is returned.</li>
    * <li>If the string representation of the object is not null, a new BigInteger is constructed
    * with that value, and returned. If it cannot be parsed, the default number is returned.</li>
    * <li>Otherwise, the default number is returned.</li>
    * </ol>
    */
   public static Number asNumber(Object obj, Number nDefault)
   {
      if (obj != null)
      {
         if (obj instanceof Number)
            return (Number)obj;

         // Bytes are read as a big-endian two's-complement value, so {0xFF} gives -1 and {0x00,
         // 0xFF} gives 255; an empty array gives the default.
         if (obj instanceof byte[])
            return ((byte[])obj).length == 0 ? nDefault : new BigInteger((byte[])obj);

         // Returns the code point of the character, so 'A' gives 65 rather than trying to parse it
         // as a digit.
         if (obj instanceof Character)
            return new Integer(((Character)obj).charValue());

         String szValue = asString(obj);
         if (szValue != null)
         {
            try
            {
               // Only whole decimal integers parse: "12" works, while "1.5", " 12" and "0x1F" fall
               // back to the default.
               return new BigInteger(szValue);
            }
            catch (NumberFormatException nfe)
            {
               return nDefault;
            }
         }
      }
      return nDefault;
   }

   /**
    * Casts an object to another class with a null default value. <br>
    * <b>Calling this method is equivalent to calling <code>asObject(obj, null, clazz)</code></b>
    */
   public static Object asObject(Object obj, Class<?> clazz)
   {
      return asObject(obj, null, clazz);
   }

   /**
    * Casts an object to another class. Based on the class specified by clazz, the object obj is
    * converted to an instance of clazz. <br>
    * If obj is an instance of clazz, then obj is returned. <br>
    * Otherwise, the logic depends on clazz: <br>
    * <ul>
    * <li><b>BigDecimal</b>: convert obj or defaultValue by calling asBigDecimal();</li>
    * <li><b>BigInteger</b>: convert obj or defaultValue by calling asBigInteger();</li>
    * <li><b>Boolean</b>: convert obj according to asBoolean(obj, asBoolean(defaultValue)).</li>
    * <li><b>Byte</b>: convert obj according to asByte(obj, asByte(defaultValue)).</li>
    * <li><b>Byte array</b>: convert obj according to asByteArray(obj, asByteArray(defaultValue)).</li>
    * <li><b>Character</b>: convert obj according to asChar(obj, asChar(defaultValue)).</li>
    * <li><b>Double</b>: convert obj according to asDouble(obj, asDouble(defaultValue)).</li>
    * <li><b>Float</b>: convert obj according to asFloat(obj, asFloat(defaultValue)).</li>
    * <li><b>Integer</b>: convert obj according to asInt(obj, asInt(defaultValue)).</li>
    * <li><b>Long</b>: convert obj according to asLong(obj, asLong(defaultValue)).</li>
    * <li><b>IpAddress</b>: convert obj according to asIpAddress(obj, asIpAddress(defaultValue)).</li>
    * <li><b>MacAddress</b>: convert obj according to asMacAddress(obj, asMacAddress(defaultValue)).</li>
    * <li><b>Number</b>: convert obj according to asNumber(obj, asNumber(defaultValue)).</li>
    * <li><b>Short</b>: convert obj according to asShort(obj, asShort(defaultValue)).</li>
    * <li><b>String</b>: convert obj according to asString(obj, asString(defaultValue)).</li>
    * </ul>
    * If none of the above options are true, then the defaultValue is converted to clazz and
    * returned. If the defaultValue is null, then null is returned.
    */
   public static Object asObject(Object obj, Object oDefault, Class<?> clazz)
   {
      // if it's already the class
      if (clazz.isInstance(obj))
         return obj;

      // Each cache field is read or set in one expression; two threads may both call classForName,
      // which only repeats the same lookup.
      if (clazz.equals(
         bigDecimalClass != null ?
            bigDecimalClass :
            (bigDecimalClass = classForName("java.math.BigDecimal"))))
         return asBigDecimal(obj, asBigDecimal(oDefault));

      if (clazz.equals(
         bigIntegerClass != null ?
            bigIntegerClass :
            (bigIntegerClass = classForName("java.math.BigInteger"))))
         return asBigInteger(obj, asBigInteger(oDefault));

      // The primitive type is checked as well, because clazz.isInstance is always false for
      // primitive class objects.
      if (clazz.equals(
         booleanClass != null ?
            booleanClass :
            (booleanClass = classForName("java.lang.Boolean")))
         || clazz.equals(boolean.class))
         return asBoolean(obj, ((Boolean)asBoolean(oDefault)).booleanValue());

      if (clazz.equals(
         byteClass != null ?
            byteClass :
            (byteClass = classForName("java.lang.Byte")))
         || clazz.equals(byte.class))
         return new Byte(asByte(obj, ((Byte)asByte(oDefault)).byteValue()));

      // "[B" is the JVM name of byte[].
      if (clazz.equals(
         byteArrayClass != null ?
            byteArrayClass :
            (byteArrayClass = classForName("[B"))))
         return asByteArray(obj, asByteArray(oDefault));

      if (clazz.equals(
         characterClass != null ?
            characterClass :
            (characterClass = classForName("java.lang.Character")))
         || clazz.equals(char.class))
      {
         // A default that has no characters yields '\0'.
         Character def = (Character)asChar(oDefault);
         return new Character(asChar(obj, def.charValue()));
      }

      if (clazz.equals(
         doubleClass != null ?
            doubleClass :
            (doubleClass = classForName("java.lang.Double")))
         || clazz.equals(double.class))
         return new Double(asDouble(obj, ((Double)asDouble(oDefault)).doubleValue()));

      if (clazz.equals(
         floatClass != null ?
            floatClass :
            (floatClass = classForName("java.lang.Float")))
         || clazz.equals(float.class))
         return new Float(asFloat(obj, ((Float)asFloat(oDefault)).floatValue()));

      if (clazz.equals(
         integerClass != null ?
            integerClass :
            (integerClass = classForName("java.lang.Integer")))
         || clazz.equals(int.class))
         return new Integer(asInt(obj, ((Integer)asInt(oDefault)).intValue()));

      if (clazz.equals(
         longClass != null ?
            longClass :
            (longClass = classForName("java.lang.Long")))
         || clazz.equals(long.class))
         return new Long(asLong(obj, ((Long)asLong(oDefault)).longValue()));

      if (clazz.equals(
         ipAddressClass != null ?
            ipAddressClass :
            (ipAddressClass = classForName("com.valtarex.lib.net.IpAddress"))))
         return asIpAddress(obj, asIpAddress(oDefault));

      if (clazz.equals(
         macAddressClass != null ?
            macAddressClass :
            (macAddressClass = classForName("com.valtarex.lib.net.MacAddress"))))
         return asMacAddress(obj, asMacAddress(oDefault));

      // Placed after the specific number types, so Integer or Long targets never reach this
      // general case.
      if (clazz.equals(
         numberClass != null ?
            numberClass :
            (numberClass = classForName("java.lang.Number"))))
         return asNumber(obj, asNumber(oDefault));

      if (clazz.equals(
         shortClass != null ?
            shortClass :
            (shortClass = classForName("java.lang.Short")))
         || clazz.equals(short.class))
         return new Short(asShort(obj, ((Short)asShort(oDefault)).shortValue()));

      if (clazz.equals(
         stringClass != null ?
            stringClass :
            (stringClass = classForName("java.lang.String"))))
         return asString(obj, asString(oDefault));

      // no known conversion for the class: convert the default value instead
      if (oDefault == null)
         return null;

      // Recursion with a null default: if oDefault is not an instance of clazz and clazz is
      // unknown, this returns null on the second pass rather than looping.
      return asObject(oDefault, clazz);
   }

   static Class<?> classForName(String name)
   {
      try
      {
         return Class.forName(name);
      }
      catch (ClassNotFoundException e)
      {
         // A class that cannot be found is raised as an Error rather than a checked exception,
         // with the original kept as its cause.
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      }
   }

}
