#!/usr/bin/env python3
"""Stand-in for the app's back-end (the real one can't be had here).

Serves on loopback the JSON calls that src/main/java/com/zaltavia/app/ClienteCvc.kt makes, and no
others, from the data file beside it: device sign-in by list code, catalogue, playback
authorisation, progress, continue-watching, top ten, favourites, EPG and the parental PIN.
Signed-in devices and favourites live in memory. Usage: backend.py [--port N] [--datos FILE];
port 0 takes a free one. The first line printed is "LISTO <port>".

GET /stream/<tipo>/<lista>/<id>.<ext> answers, for what "autorizar" would hand out, with the sample
muestra.mp4 beside this file (2 s, two audio tracks, es and en), made with Debian's ffmpeg:
    ffmpeg -f lavfi -i "color=c=blue:s=64x36:r=10:d=2" -f lavfi -i "sine=f=440:d=2" \
      -f lavfi -i "sine=f=660:d=2" -map 0 -map 1 -map 2 -c:v libx264 -preset ultrafast \
      -c:a aac -b:a 16k -ac 1 -metadata:s:a:0 language=spa -metadata:s:a:1 language=eng muestra.mp4
"""
import argparse
import datetime
import json
import os
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse


class Fallo(Exception):
    pass


class Backend:
    def __init__(self, datos, base):
        self.d = datos
        self.base = base
        self.dispositivos = {(x["mac"], x["key"]): x["lista"] for x in datos.get("dispositivos", [])}
        self.favoritos = {}

    def lista(self, lista_id):
        lista = next((l for l in self.d["listas"] if l["id"] == lista_id), None)
        if lista is None:
            raise Fallo("LISTA NO ENCONTRADA")
        if lista.get("estado") != "activa" or not lista.get("activaProveedor", True):
            raise Fallo("LISTA INACTIVA")
        if not lista.get("ilimitada") and lista.get("vencimiento", "") < datetime.date.today().isoformat():
            raise Fallo("LISTA VENCIDA")
        return lista

    def login(self, q):
        lista = next((l for l in self.d["listas"] if q.get("usuario", "").strip() and l["codigo"] == q["usuario"].strip()), None)
        if lista is None:
            raise Fallo("CODIGO NO VALIDO")
        self.lista(lista["id"])
        self.dispositivos[(q.get("mac"), q.get("key"))] = lista["id"]
        vista = {k: lista.get(k) for k in ("id", "nombre", "vencimiento", "ilimitada", "estado", "activaProveedor")}
        return {"nombre": lista["nombre"], "usuario": lista["codigo"], "lista": vista}

    def autenticar(self, q):
        lista_id = int(q.get("lista") or 0)
        if self.dispositivos.get((q.get("mac"), q.get("key"))) != lista_id:
            raise Fallo("DISPOSITIVO NO REGISTRADO")
        return self.lista(lista_id)

    def catalogo(self, tipo):
        return {"live": self.d["canales"], "movie": self.d["peliculas"], "series": self.d["series"]}[tipo]

    def contenido(self, tipo, ident):
        item = next((x for x in self.catalogo(tipo) if x["id"] == ident), None)
        if item is None:
            raise Fallo("CONTENIDO NO ENCONTRADO")
        return item

    def filtrar(self, tipo, q):
        consulta = q.get("consulta", "").strip().lower()
        categoria = q.get("categoria", "")
        return [{k: v for k, v in x.items() if k != "temporadas"} for x in self.catalogo(tipo)
                if (not categoria or x["categoria"] == categoria) and consulta in x["nombre"].lower()]

    def emitible(self, tipo, ident):
        # Raises unless the id can be played: an episode id for series, else an available catalogue id.
        if tipo == "series":
            if not any(e["id"] == ident for s in self.d["series"] for t in s["temporadas"] for e in t["episodios"]):
                raise Fallo("CONTENIDO NO ENCONTRADO")
        elif not self.contenido(tipo, ident).get("disponible", True):
            raise Fallo("CONTENIDO NO DISPONIBLE")

    def en_emision(self, ruta):
        # /stream/<tipo>/<lista>/<id>.<ext> is served for what "autorizar" would hand out.
        partes = ruta.split("/")
        if len(partes) != 5 or partes[2] not in ("live", "movie", "series"):
            return False
        try:
            self.emitible(partes[2], partes[4].rsplit(".", 1)[0])
            return True
        except Fallo:
            return False

    def responder(self, accion, q):
        if accion == "login":
            return self.login(q)
        lista = self.autenticar(q)
        favoritos = self.favoritos.setdefault(lista["id"], {})
        if accion == "categorias":
            return {"categorias": self.d["categorias"][q["tipo"]]}
        if accion == "canales":
            return {"canales": self.filtrar("live", q)}
        if accion == "peliculas":
            return {"peliculas": self.filtrar("movie", q)}
        if accion == "series":
            return {"series": self.filtrar("series", q)}
        if accion == "serie":
            return {"temporadas": self.contenido("series", q["id"])["temporadas"]}
        if accion == "top10":
            adultos = {c["id"] for c in self.d["categorias"][q["tipo"]] if "+18" in c["nombre"]}
            orden = sorted((x for x in self.catalogo(q["tipo"]) if x["categoria"] not in adultos), key=lambda x: -x.get("reproducciones", 0))[:10]
            return {"items": [{"posicion": i + 1, "contenidoId": x["id"], "titulo": x["nombre"], "reproducciones": x.get("reproducciones", 0),
                               "portada": x.get("portada", ""), "rating": x.get("rating", ""), "extension": x.get("extension", "")}
                              for i, x in enumerate(orden)]}
        if accion == "continuar":
            items = []
            for p in self.d["progreso"]:
                if p["tipo"] != q["tipo"] or p["posicionMs"] <= 0:
                    continue
                x = self.contenido(p["tipo"], p["contenidoId"])
                episodio = next((e for t in x.get("temporadas", []) for e in t["episodios"] if e["id"] == p.get("episodioId")), {})
                items.append({"tipo": p["tipo"], "contenidoId": x["id"], "episodioId": p.get("episodioId", ""), "titulo": x["nombre"],
                              "episodioTitulo": episodio.get("titulo", ""), "portada": x.get("portada", ""),
                              "extension": episodio.get("extension", x.get("extension", "")), "posicionMs": p["posicionMs"],
                              "duracionMs": p["duracionMs"], "porcentaje": p["posicionMs"] * 100 // max(p["duracionMs"], 1)})
            return {"items": items}
        if accion == "progreso":
            clave = "episodioId" if q["tipo"] == "series" else "contenidoId"
            p = next((p for p in self.d["progreso"] if p["tipo"] == q["tipo"] and p.get(clave) == q["id"]), None)
            return {"tieneProgreso": bool(p and p["posicionMs"] > 0), "posicionMs": p["posicionMs"] if p else 0, "duracionMs": p["duracionMs"] if p else 0}
        if accion == "autorizar":
            self.emitible(q["tipo"], q["id"])
            return {"url": "%s/stream/%s/%d/%s.%s" % (self.base, q["tipo"], lista["id"], q["id"], q.get("extension") or "ts")}
        if accion == "favoritos":
            return {"items": [f for (t, _), f in favoritos.items() if t == q["tipo"]]}
        if accion == "favorito":
            clave = (q["tipo"], q["id"])
            if q.get("esFavorito") == "true":
                favoritos.pop(clave, None)
            else:
                favoritos[clave] = {k: q.get(k, "") for k in ("id", "nombre", "portada", "extension")}
            return {"esFavorito": clave in favoritos}
        if accion == "epg":
            return self.epg(q.get("epgId", ""))
        if accion == "pin":
            if q.get("pin") != self.d["pin"]:
                raise Fallo("PIN INCORRECTO")
            return {}
        raise Fallo("ACCION DESCONOCIDA")

    def epg(self, epg_id):
        # Each channel repeats its programme list from midnight UTC.
        programas = self.d["epg"].get(epg_id, [])
        ciclo = sum(p["minutos"] for p in programas) * 60
        if not ciclo:
            return {}
        ahora = int(time.time())
        inicio = ahora - ahora % 86400
        inicio += (ahora - inicio) // ciclo * ciclo
        i = 0
        while inicio + programas[i]["minutos"] * 60 <= ahora:
            inicio += programas[i]["minutos"] * 60
            i = (i + 1) % len(programas)
        fin = inicio + programas[i]["minutos"] * 60
        sig = programas[(i + 1) % len(programas)]
        return {"actual": {"titulo": programas[i]["titulo"], "inicio": inicio, "fin": fin, "progreso": (ahora - inicio) * 100 // (fin - inicio)},
                "siguiente": {"titulo": sig["titulo"], "inicio": fin, "fin": fin + sig["minutos"] * 60, "progreso": 0}}


def main():
    args = argparse.ArgumentParser()
    args.add_argument("--port", type=int, default=8090)
    args.add_argument("--datos", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "datos.json"))
    a = args.parse_args()
    with open(a.datos, encoding="utf-8") as f:
        datos = json.load(f)
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "muestra.mp4"), "rb") as f:
        muestra = f.read()

    class Manejador(BaseHTTPRequestHandler):
        def do_GET(self):
            url = urlparse(self.path)
            if url.path.startswith("/stream/"):
                if backend.en_emision(url.path):
                    return self.enviar(200, "video/mp4", muestra)
                return self.enviar(404, "text/plain", b"NO ENCONTRADO")
            q = {k: v[0] for k, v in parse_qs(url.query).items()}
            try:
                if not url.path.startswith("/api/"):
                    raise Fallo("RUTA DESCONOCIDA")
                cuerpo, codigo = dict(backend.responder(url.path[5:], q), correcto=True), 200
            except Fallo as e:
                cuerpo, codigo = {"correcto": False, "mensaje": str(e)}, 200
            except (KeyError, ValueError):
                cuerpo, codigo = {"correcto": False, "mensaje": "PETICION NO VALIDA"}, 400
            self.enviar(codigo, "application/json", json.dumps(cuerpo).encode())

        def enviar(self, codigo, tipo, datos):
            self.send_response(codigo)
            self.send_header("Content-Type", tipo)
            self.send_header("Content-Length", str(len(datos)))
            self.end_headers()
            self.wfile.write(datos)

        def log_message(self, *args):
            pass

    servidor = ThreadingHTTPServer(("127.0.0.1", a.port), Manejador)
    backend = Backend(datos, "http://127.0.0.1:%d" % servidor.server_port)
    print("LISTO %d" % servidor.server_port, flush=True)
    servidor.serve_forever()


if __name__ == "__main__":
    main()
