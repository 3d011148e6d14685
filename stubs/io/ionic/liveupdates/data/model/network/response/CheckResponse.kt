// Stand-in for Ionic Live Updates (io.ionic.liveupdates.data.model.network.response): the update server's check answer.
package io.ionic.liveupdates.data.model.network.response

class CheckResponse(val error: Error) {
    class Error(val error: Detail)

    class Detail(val message: String)
}
