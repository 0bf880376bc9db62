/*
 * Stand-in for the DorvaDor config server (not the real service): an HTTP server on loopback that
 * serves the files the SDK fetches from stubs/data, encoded like the real server does, in
 * EncryptionUtil's format with the key that the project ships in src/main/assets/secret.sprops.
 *   GET /<config>/<package>_<version>.txt        stubs/data/<config>.json
 *   GET /<config>/<package>_<version>_amzpp.txt  stubs/data/price_points.json
 * Handlers for the other services the SDK calls are added with handle(path, handler).
 * Every request is recorded in `requests` as "<METHOD> <path and query>".
 */
package com.dorvador.stub

import com.dorvador.sdk.mediation.CONFIG_BASE_URL_PROPERTY
import com.dorvador.sdk.mediation.remote_config.EncryptionUtil
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import java.util.Properties

object ConfigServer {
    val dataDir = File("stubs/data")
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private var server: HttpServer? = null

    /** Starts the server once and returns its base address, such as http://127.0.0.1:34567/ */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            it.createContext("/") { exchange -> serveConfig(exchange) }
            it.start()
            server = it
        }
        return "http://127.0.0.1:${running.address.port}/"
    }

    /** Points the SDK's config base at this server's config named [name] (stubs/data/<name>.json). */
    fun useConfig(name: String) {
        System.setProperty(CONFIG_BASE_URL_PROPERTY, start() + name + "/")
    }

    fun handle(path: String, handler: HttpHandler) {
        start()
        server!!.createContext(path) { exchange ->
            record(exchange)
            handler.handle(exchange)
        }
    }

    fun respond(exchange: HttpExchange, status: Int, body: String, contentType: String = "text/plain") {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun record(exchange: HttpExchange) {
        requests.add("${exchange.requestMethod} ${exchange.requestURI}")
    }

    private fun serveConfig(exchange: HttpExchange) {
        record(exchange)
        val parts = exchange.requestURI.path.trim('/').split('/')
        val file = when {
            parts.size != 2 -> null
            parts[1].endsWith("_amzpp.txt") -> File(dataDir, "price_points.json")
            parts[1].endsWith(".txt") -> File(dataDir, parts[0] + ".json")
            else -> null
        }
        if (file == null || !file.isFile) {
            respond(exchange, 404, "not found")
            return
        }
        respond(exchange, 200, EncryptionUtil.encryptAndCompress(file.readText(), secretKey()))
    }

    private fun secretKey(): String = Properties().run {
        File("src/main/assets/secret.sprops").inputStream().use { load(it) }
        getProperty("SECRET_KEY")
    }
}
