/*
 * Returns DES.decryptDES of the input under DES.PASSWORD_CRYPT_KEY, or an empty string if that
 * call throws.
 */
package it.evviria.adaptica.utils

object BleCommandUtil {

    fun doString(content: String): String{

        return try {
            DES.decryptDES(content, DES.PASSWORD_CRYPT_KEY)
        }catch (e: Exception){

            ""
        }

    }

}
