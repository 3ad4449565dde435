package ng.mimu.core.sync.api

/** Thrown for HTTP error responses, carrying the status code and the error body if any. */
class HttpException(
    val code: Int,
    val errorBody: String?,
    message: String,
) : Exception(message)
