/*
 * Wraps each back-end endpoint in a function that turns its arguments into query parameters, runs
 * a GET on a background thread and hands a typed result to a callback on the main thread. Every
 * public function goes through pedirCvc, passing a builder for the failure result and a parser for
 * the success result. The JSONObject extension readers turn response objects into model values.
 * BackendCvc.urlBase is the shared state: each call reads it when it builds its URL, so it must be
 * set before the first request. The parser only runs when the response carries "correcto" true;
 * otherwise the failure builder receives the server's message.
 */
package com.zaltavia.app

import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cliente HTTP del back-end. Cada llamada corre en un hilo propio y entrega su resultado en el hilo
 * principal; un fallo llega como resultado con correcto = false y un mensaje, nunca como excepción.
 */
object BackendCvc {
    // MainActivity la toma de R.string.url_backend si nadie la fijó antes.
    var urlBase = ""
}

/**
 * Created when the file's top-level code initializes. Every result is posted through it, so
 * callbacks may update Compose state directly.
 */
private val hiloPrincipal = Handler(Looper.getMainLooper())

/**
 * Shared request path: fallo builds the result for any failure from a message, leer builds it from
 * a successful JSON body, and onResult receives exactly one of them.
 */
private fun <T> pedirCvc(
    accion: String,
    parametros: List<Pair<String, Any>>,
    fallo: (String) -> T,
    onResult: (T) -> Unit,
    leer: (JSONObject) -> T
) {
    // Each call gets its own thread, so concurrent requests do not queue and their callbacks may
    // arrive in any order.
    thread {
        val resultado = try {
            // Only values are URL-encoded; keys are used as written. Values go through toString,
            // so an Int list id becomes its decimal digits and a Boolean becomes "true" or
            // "false".
            val consulta = parametros.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v.toString(), "UTF-8") }
            // trimEnd removes trailing slashes from the base, so the path has a single slash
            // before "api". With an empty parameter list the URL still ends in "?".
            val conn = URL(BackendCvc.urlBase.trimEnd('/') + "/api/" + accion + "?" + consulta).openConnection() as HttpURLConnection
            conn.connectTimeout = 8000
            conn.readTimeout = 10000
            // Bodies of 4xx and 5xx responses are read from the error stream, so the server's JSON
            // message can still reach the caller.
            val cuerpo = (if (conn.responseCode < 400) conn.inputStream else conn.errorStream).bufferedReader().use { it.readText() }
            val json = JSONObject(cuerpo)
            // optBoolean yields false when "correcto" is absent, so a body without it counts as a
            // failure. A missing "mensaje" gives the default text.
            if (json.optBoolean("correcto")) leer(json) else fallo(json.optString("mensaje", "ERROR DEL SERVIDOR"))
        } catch (e: Exception) {
            // Any exception in the try ends here with the connection message. That includes a body
            // that isn't JSON and a required field that leer reads with getString or getInt and
            // does not find.
            fallo("SIN CONEXION CON EL SERVIDOR")
        }
        // Success and failure both reach onResult through the same post, so it runs once per call
        // on the main thread.
        hiloPrincipal.post { onResult(resultado) }
    }
}

/**
 * These are the three identifying parameters every call after login sends; list-specific calls
 * append their own after these.
 */
private fun dispositivo(mac: String, deviceKey: String, listaId: Int) =
    listOf("mac" to mac, "key" to deviceKey, "lista" to listaId)

/**
 * A missing array gives an empty list rather than a failure. An element that is not a JSON object
 * throws, and the whole call falls into its failure result.
 */
private fun <T> JSONArray?.lista(leer: (JSONObject) -> T): List<T> =
    if (this == null) emptyList() else (0 until length()).map { leer(getJSONObject(it)) }

/**
 * id and nombre are required. activaProveedor defaults to true when absent, while the other flags
 * default to false and strings to empty.
 */
private fun JSONObject.leerLista() = ListaDispositivo(
    getInt("id"), getString("nombre"), optString("vencimiento"), optBoolean("ilimitada"),
    optBoolean("expirada"), optString("estado"), optBoolean("activaProveedor", true)
)

private fun JSONObject.leerCanal() = CanalTvReal(getString("id"), getString("nombre"), optString("numero"), optString("logo"), optString("epgId"))

private fun JSONObject.leerPelicula() = PeliculaVodReal(
    getString("id"), getString("nombre"), optString("portada"), optString("rating"), optString("extension"), optLong("fechaAgregado")
)

private fun JSONObject.leerSerie() = SerieReal(
    getString("id"), getString("nombre"), optString("portada"), optString("plot"), optString("cast"), optString("director"),
    optString("genero"), optString("fechaEstreno"), optString("rating"), optString("youtubeTrailer"), optLong("lastModified")
)

private fun JSONObject.leerEpisodio() = EpisodioSerieReal(
    getString("id"), optString("numero"), optString("titulo"), optString("extension"), optString("imagen"),
    optString("duracion"), optString("rating"), optString("plot")
)

/**
 * A null or missing program object yields null, which the EPG reader uses to tell whether there is
 * a current program.
 */
private fun JSONObject?.leerPrograma() = this?.let {
    ProgramaEpgLive(it.optString("titulo"), it.optLong("inicio"), it.optLong("fin"), it.optInt("progreso"))
}

fun loginCliente(mac: String, deviceKey: String, usuario: String, onResult: (ResultadoLoginCliente) -> Unit) =
    pedirCvc("login", listOf("mac" to mac, "key" to deviceKey, "usuario" to usuario), { ResultadoLoginCliente(false, mensajeError = it) }, onResult) {
        // Login needs a "lista" object in the response. Without it getJSONObject throws, and the
        // login fails with the connection message even when "correcto" was true.
        ResultadoLoginCliente(true, it.optString("nombre"), it.optString("usuario"), it.getJSONObject("lista").leerLista())
    }

// tipo: "live", "movie" o "series".
fun categoriasCvc(mac: String, deviceKey: String, listaId: Int, tipo: String, onResult: (ResultadoCategoriasTv) -> Unit) =
    pedirCvc("categorias", dispositivo(mac, deviceKey, listaId) + ("tipo" to tipo), { ResultadoCategoriasTv(false, mensajeError = it) }, onResult) {
        // Category ids and names are both required, so one incomplete entry fails the whole
        // request.
        ResultadoCategoriasTv(true, it.optJSONArray("categorias").lista { c -> CategoriaTvReal(c.getString("id"), c.getString("nombre")) })
    }

// Una categoría vacía con consulta busca por nombre en todas.
fun canalesCvc(mac: String, deviceKey: String, listaId: Int, categoriaId: String, consulta: String, onResult: (ResultadoCanalesTv) -> Unit) =
    pedirCvc("canales", dispositivo(mac, deviceKey, listaId) + ("categoria" to categoriaId) + ("consulta" to consulta), { ResultadoCanalesTv(false, mensajeError = it) }, onResult) {
        ResultadoCanalesTv(true, it.optJSONArray("canales").lista { c -> c.leerCanal() })
    }

fun peliculasCvc(mac: String, deviceKey: String, listaId: Int, categoriaId: String, consulta: String, onResult: (ResultadoPeliculasVod) -> Unit) =
    pedirCvc("peliculas", dispositivo(mac, deviceKey, listaId) + ("categoria" to categoriaId) + ("consulta" to consulta), { ResultadoPeliculasVod(false, mensajeError = it) }, onResult) {
        ResultadoPeliculasVod(true, it.optJSONArray("peliculas").lista { p -> p.leerPelicula() })
    }

fun seriesCvc(mac: String, deviceKey: String, listaId: Int, categoriaId: String, consulta: String, onResult: (ResultadoSeries) -> Unit) =
    pedirCvc("series", dispositivo(mac, deviceKey, listaId) + ("categoria" to categoriaId) + ("consulta" to consulta), { ResultadoSeries(false, mensajeError = it) }, onResult) {
        ResultadoSeries(true, it.optJSONArray("series").lista { s -> s.leerSerie() })
    }

fun serieInfoCvc(mac: String, deviceKey: String, listaId: Int, serieId: String, onResult: (ResultadoSerieInfo) -> Unit) =
    pedirCvc("serie", dispositivo(mac, deviceKey, listaId) + ("id" to serieId), { ResultadoSerieInfo(false, mensajeError = it) }, onResult) {
        // Seasons nest their episodes. A season without "episodios" gets an empty list, but one
        // without "numero" fails the call.
        ResultadoSerieInfo(true, it.optJSONArray("temporadas").lista { t ->
            TemporadaSerieReal(t.getString("numero"), t.optString("nombre"), t.optString("portada"), t.optJSONArray("episodios").lista { e -> e.leerEpisodio() })
        })
    }

fun top10Cvc(mac: String, deviceKey: String, listaId: Int, tipo: String, onResult: (ResultadoTop10Cvc) -> Unit) =
    pedirCvc("top10", dispositivo(mac, deviceKey, listaId) + ("tipo" to tipo), { ResultadoTop10Cvc(false, mensajeError = it) }, onResult) {
        // Each item needs posicion, contenidoId and titulo; reproducciones defaults to 0 and the
        // strings to empty.
        ResultadoTop10Cvc(true, it.optJSONArray("items").lista { i ->
            Top10CvcItem(i.getInt("posicion"), i.getString("contenidoId"), i.getString("titulo"), i.optInt("reproducciones"), i.optString("portada"), i.optString("rating"), i.optString("extension"))
        })
    }

// Lo que se está viendo (con posición guardada) de un tipo; vacía si la consulta falla.
fun continuarCvc(mac: String, deviceKey: String, listaId: Int, tipo: String, onResult: (List<ItemContinuarCvc>) -> Unit) =
    pedirCvc("continuar", dispositivo(mac, deviceKey, listaId) + ("tipo" to tipo), { emptyList() }, onResult) {
        // Failure returns an empty list with no message, so the caller cannot tell an error from
        // having nothing to resume.
        it.optJSONArray("items").lista { i ->
            ItemContinuarCvc(i.getString("tipo"), i.getString("contenidoId"), i.optString("episodioId"), i.optString("titulo"), i.optString("episodioTitulo"),
                i.optString("portada"), i.optString("extension"), i.optLong("posicionMs"), i.optLong("duracionMs"), i.optInt("porcentaje"))
        }
    }

fun consultarProgresoCvc(mac: String, deviceKey: String, listaId: Int, tipo: String, id: String, onResult: (ProgresoCvc) -> Unit) =
    pedirCvc("progreso", dispositivo(mac, deviceKey, listaId) + ("tipo" to tipo) + ("id" to id), { ProgresoCvc() }, onResult) {
        // On failure the callback gets ProgresoCvc() built with no arguments. On success, missing
        // fields become false and 0.
        ProgresoCvc(it.optBoolean("tieneProgreso"), it.optLong("posicionMs"), it.optLong("duracionMs"))
    }

private fun autorizarCvc(mac: String, deviceKey: String, listaId: Int, tipo: String, id: String, extension: String, onResult: (ResultadoReproduccion) -> Unit) =
    pedirCvc("autorizar", dispositivo(mac, deviceKey, listaId) + ("tipo" to tipo) + ("id" to id) + ("extension" to extension), { ResultadoReproduccion(false, mensajeError = it) }, onResult) {
        // The playback URL comes from the server, and a success without "url" fails the call.
        ResultadoReproduccion(true, it.getString("url"))
    }

/**
 * Live channels always request the "ts" extension, while films and episodes pass the extension
 * stored on the item.
 */
fun autorizarReproduccionLive(mac: String, deviceKey: String, listaId: Int, canalId: String, onResult: (ResultadoReproduccion) -> Unit) =
    autorizarCvc(mac, deviceKey, listaId, "live", canalId, "ts", onResult)

fun autorizarReproduccionVod(macDispositivo: String, deviceKey: String, listaId: Int, pelicula: PeliculaVodReal, onResult: (ResultadoReproduccion) -> Unit) =
    autorizarCvc(macDispositivo, deviceKey, listaId, "movie", pelicula.id, pelicula.extension, onResult)

fun autorizarReproduccionEpisodio(mac: String, deviceKey: String, listaId: Int, episodio: EpisodioSerieReal, onResult: (ResultadoReproduccion) -> Unit) =
    autorizarCvc(mac, deviceKey, listaId, "series", episodio.id, episodio.extension, onResult)

fun favoritosCvc(mac: String, deviceKey: String, listaId: Int, tipo: String, onResult: (List<FavoritoCvcItem>) -> Unit) =
    pedirCvc("favoritos", dispositivo(mac, deviceKey, listaId) + ("tipo" to tipo), { emptyList() }, onResult) {
        // As with continuarCvc, failure gives an empty list and drops the message.
        it.optJSONArray("items").lista { f -> FavoritoCvcItem(f.getString("id"), f.getString("nombre"), f.optString("portada"), f.optString("extension")) }
    }

// Invierte el favorito y devuelve el estado nuevo; si falla, el que tenía.
fun cambiarFavoritoCvc(
    mac: String, deviceKey: String, listaId: Int, tipo: String, id: String, nombre: String, portada: String, extension: String,
    esFavorito: Boolean, onResult: (Boolean) -> Unit
) = pedirCvc(
    "favorito",
    dispositivo(mac, deviceKey, listaId) + listOf("tipo" to tipo, "id" to id, "nombre" to nombre, "portada" to portada, "extension" to extension, "esFavorito" to esFavorito),
    { esFavorito }, onResult
) { it.getBoolean("esFavorito") }

fun epgLiveCvc(mac: String, deviceKey: String, listaId: Int, canal: CanalTvReal, onResult: (ResultadoEpgLive) -> Unit) =
    pedirCvc("epg", dispositivo(mac, deviceKey, listaId) + ("epgId" to canal.epgId), { ResultadoEpgLive(false, mensajeError = it) }, onResult) {
        val actual = it.optJSONObject("actual").leerPrograma()
        // The second field is true exactly when a current program was parsed. siguiente may be
        // null independently of it.
        ResultadoEpgLive(true, actual != null, actual, it.optJSONObject("siguiente").leerPrograma())
    }

fun verificarPinCvc(mac: String, deviceKey: String, listaId: Int, pin: String, onResult: (ResultadoOperacionPerfil) -> Unit) =
    pedirCvc("pin", dispositivo(mac, deviceKey, listaId) + ("pin" to pin), { ResultadoOperacionPerfil(false, mensajeError = it) }, onResult) {
        // A correct PIN carries no data back; the result only says the server accepted it.
        ResultadoOperacionPerfil(true)
    }
