/*
 * Declares static native entry points, one per return type, each taking an int and an Object
 * array, plus vm_init taking a context object. Their bodies live in a native library that the
 * static initializer loads. Small static helpers let the native side describe an object, build
 * arrays reflectively and compare references.
 */
package unnamed;

import java.lang.reflect.Array;

public class CC0000006152B4120005BDC00073ED29 {
	native public static void  vm_init( Object context);
	native public static boolean  vm_boolean(int fn, Object[] args);
	native public static byte     vm_byte   (int fn, Object[] args);
	native public static short    vm_short  (int fn, Object[] args);
	native public static int      vm_int    (int fn, Object[] args);
	native public static long     vm_long   (int fn, Object[] args);
	native public static float    vm_float  (int fn, Object[] args);
	native public static char  	  vm_char   (int fn, Object[] args);
	native public static double   vm_double (int fn, Object[] args);
	native public static Object   vm_object (int fn, Object[] args);
	native public static void     vm_void   (int fn, Object[] args);
	
	static{
		try{
		  // The library name is the fully qualified class name. On failure the error is printed
		  // with os.name and os.arch, and the class still loads, so a later native call throws
		  // UnsatisfiedLinkError.
		  System.loadLibrary(CC0000006152B4120005BDC00073ED29.class.getName());
		}catch(Throwable e){
		   System.out.println( "sense loader exception: "+ e.getMessage() );
		   System.out.println( "os.name: " + System.getProperty("os.name"));
		   System.out.println( "os.arch: " + System.getProperty("os.arch"));
		}
	}

	void ref() {
		Object object = new Object();
		Boolean boolValue = true;
		Character charValue = 'c';
		Byte byteValue = 0;
		Short shortValue = 0;
		Integer intValue = 0;
		Long longValue = 0L;
		Float floatValue = 0.0f;
		Double doubleValue = 0.0D;
		Class type = object.getClass();
		String typeName = type.getName();
		Throwable error = new ClassCastException();
	}
	
	static String print_object( Object value ){
		if( value != null ) {
			// For an Integer 5 this yields "object value: java.lang.Integer - 5".
			return "object value: " + value.getClass().getName() + " - " + value.toString();
		} else {
			return "object value: null";
		}
	}
	
	static public Object newArray(Class<?> componentType, int[] dimensions){
		// dimensions gives the length of each dimension, e.g. [2, 3] with int.class makes an
		// int[2][3].
		return java.lang.reflect.Array.newInstance(componentType, dimensions);
	}
	
	static public boolean is_equal(Object o_type, Object n_type) {
		// Compares references, not equals, so two distinct but equal strings give false.
		return o_type == n_type;
	}
}
