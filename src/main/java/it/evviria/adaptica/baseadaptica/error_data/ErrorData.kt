/*
 * Stores optional title, message and code integers and exposes each as a non-null Int, with -1
 * returned for any value not supplied.
 */
package it.evviria.adaptica.baseadaptica.error_data

data class ErrorData (
    private val _errorTitleResource: Int? = null,
    private val _errorMessageResource: Int? = null,
    private val _errorCode : Int? = null
) {
    val errorTitle: Int
        get(){
            // An explicit -1 and a missing value read the same here.
            return _errorTitleResource ?: -1
        }
    val errorMessage : Int
        get(){
            return _errorMessageResource ?: -1
        }
    val errorCode : Int
        get(){
            return _errorCode ?: -1
        }

    /**
     * Prints the raw stored values, so a missing one shows as null rather than the -1 the getters
     * return.
     */
    override fun toString(): String {
        return "ErrorData(_errorTitle=$_errorTitleResource, _errorMessage=$_errorMessageResource, _errorCode=$_errorCode)"
    }

}
