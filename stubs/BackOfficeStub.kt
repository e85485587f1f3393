/*
 * Stand-in for the event's back office, whose server can't be had here. A small HTTP server on
 * 127.0.0.1 that answers the APIInterface calls the app makes, from the data in
 * stubs/backoffice.json: params; agenda and info updates newer than the date asked, with the deletes
 * since then, filtered by theme and paged by page/records; the users and the login check; the images
 * in stubs/images. Posted tokens and notification reports are kept and printed.
 */
package pt.aldalor.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date

class BackOfficeStub(port: Int = 8765) {

    val data: JsonObject = json(File("stubs/backoffice.json").readText())
    val tokens = ArrayList<String>()
    val deliveryReports = ArrayList<Int>()
    val readReports = ArrayList<Int>()
    private val url = "http://127.0.0.1:$port/"
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                exchange.sendResponseHeaders(500, -1)
            }
            exchange.close()
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    /** Changes a field of an agenda or info item, which makes it an update from now on. */
    fun change(list: String, id: Int, field: String, value: String) = synchronized(this) {
        val item = item(list, id)
        item.addProperty(field, value)
        item.addProperty("updated", now())
    }

    /** Deletes an agenda or info item, which makes it a delete from now on. */
    fun delete(list: String, id: Int) = synchronized(this) { item(list, id).addProperty("deleted", now()) }

    private fun item(list: String, id: Int) = data[list].asJsonArray.map { it.asJsonObject }.first { it["id"].asInt == id }

    private fun now() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date())

    private fun handle(exchange: HttpExchange) = synchronized(this) {
        val path = exchange.requestURI.path
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        println("[back office] ${exchange.requestMethod} ${exchange.requestURI} $body")
        val answer: Any? = when (path) {
            "/Parameter/GetParamsByEvent/34" -> data["params"]
            "/Agenda/GetUpdatesAndDeletes/34" -> updates("agenda", query) { true }
            "/Info/GetUpdatesAndDeletes/34" -> updates("infos", query) { it["theme"].asString == query["theme"] }
            "/User/GetAllUsers/34" -> data["users"].asJsonArray.map { withoutPassword(it.asJsonObject) }
            "/User/Login" -> login(json(body))
            "/Token/PostTokenV2" -> tokens.add(json(body)["token"].asString)
            "/Notifications/DeliveryReport/34" -> deliveryReports.addAll(ids(body))
            "/Notifications/ReadReport/34" -> readReports.addAll(ids(body))
            else -> {
                val image = File("stubs/images", path.removePrefix("/Images/"))
                if (path.startsWith("/Images/") && image.isFile) {
                    exchange.responseHeaders.add("Content-Type", "image/png")
                    exchange.sendResponseHeaders(200, image.length())
                    exchange.responseBody.write(image.readBytes())
                } else {
                    exchange.sendResponseHeaders(404, -1)
                }
                return@synchronized
            }
        }
        when (answer) {
            null -> exchange.sendResponseHeaders(401, -1)
            is Boolean -> exchange.sendResponseHeaders(200, -1)
            else -> {
                val bytes = Gson().toJson(answer).toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            }
        }
    }

    private fun json(text: String) = Gson().fromJson(text, JsonObject::class.java)

    private fun ids(body: String) = json(body)["ids"].asJsonArray.map { it.asInt }

    private fun updates(list: String, query: Map<String, String>, filter: (JsonObject) -> Boolean): Map<String, Any> {
        val date = query.getValue("date")
        val records = query.getValue("records").toInt()
        val items = data[list].asJsonArray.map { it.asJsonObject }.filter(filter)
        val updates = items.filter { !it.has("deleted") && it["updated"].asString >= date }.sortedBy { it["id"].asInt }
            .drop((query.getValue("page").toInt() - 1) * records).take(records)
        return mapOf(
            "date" to now(),
            "deletes" to items.filter { it.has("deleted") && it["deleted"].asString >= date }.map { mapOf("DELETED_ID" to it["id"]) },
            "updates" to updates.map { item ->
                val copy = item.deepCopy()
                copy["images"]?.let { images -> copy.add("images", JsonArray().also { links -> images.asJsonArray.forEach { links.add(url + "Images/" + it.asString) } }) }
                copy
            }
        )
    }

    private fun login(credentials: JsonObject): JsonObject? = data["users"].asJsonArray.map { it.asJsonObject }
        .firstOrNull { it["Email"] == credentials["Email"] && it["Password"] == credentials["Password"] }?.let { withoutPassword(it) }

    private fun withoutPassword(user: JsonObject): JsonObject {
        val copy = user.deepCopy()
        copy.remove("Password")
        return copy
    }
}
