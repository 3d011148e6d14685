/*
 * Names the HTTP verbs; each constant's name becomes the request method.
 */
package meldetec.acuity.mobile.security.networking

enum class HTTPMethod {
    GET,
    DELETE,
    PATCH,
    POST,
    PUT
}
