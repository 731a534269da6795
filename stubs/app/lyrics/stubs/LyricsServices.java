/*
 * Stand-in for the five lyrics web services that the sources call and that can't be reached from
 * here: lyrics.ovh, Qianqian's music search with its LRC files, Kugou's mobile search and
 * play/getdata, and Kugou's lyrics search and download. Started once in the caller's JVM, it
 * listens on a free loopback port as an HTTP proxy (https through CONNECT, with a certificate for
 * api.lyrics.ovh that the JDK's keytool makes) and sets the JVM's proxy and trust-store properties,
 * so that the sources' URLs reach it unchanged. Every answer is worked out from the songs in
 * stubs/catalog.txt: "== artist | title", then the song's LRC lines, where a timed line without
 * words parts two verses; a song without lines has no lyrics.
 */
package app.lyrics.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class LyricsServices {
    private static final String PASSWORD = "lyrics-stub";
    private static final List<CatalogSong> SONGS = new ArrayList<>();
    private static SSLContext tls;

    private record CatalogSong(String artist, String title, String lrc) {
        /** Kugou's hash and accessKey for this song. */
        String key() {
            return UUID.nameUUIDFromBytes((artist + "|" + title).getBytes(UTF_8)).toString().replace("-", "").toUpperCase();
        }

        /** Every word of the query, split on spaces and '-', is a word of the artist or title. */
        boolean matches(String query) {
            List<String> words = Arrays.asList((artist + " " + title).toLowerCase().split("[ -]+"));
            return words.containsAll(Arrays.asList(query.toLowerCase().trim().split("[ -]+")));
        }
    }

    private LyricsServices() {
    }

    /** Starts the stand-in, once, and points the JVM's proxy and trust store at it. */
    public static synchronized void start() throws Exception {
        if (tls != null) {
            return;
        }
        for (String entry : Files.readString(Paths.get("stubs", "catalog.txt")).split("(?m)^== ")) {
            if (!entry.isBlank()) {
                String[] lines = (entry + "\n").split("\n", 2);
                String[] names = lines[0].split(" \\| ");
                SONGS.add(new CatalogSong(names[0], names[1], lines[1].trim()));
            }
        }
        Path store = Files.createTempFile("lyrics-stub", ".p12");
        store.toFile().deleteOnExit();
        Files.delete(store);
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                "-alias", "api.lyrics.ovh", "-keyalg", "RSA", "-dname", "CN=api.lyrics.ovh",
                "-ext", "SAN=dns:api.lyrics.ovh", "-validity", "2").redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool could not make the stand-in's key: " + new String(keytool.getErrorStream().readAllBytes(), UTF_8));
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        System.setProperty("javax.net.ssl.trustStore", store.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket, null)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "lyrics-stub");
        acceptor.setDaemon(true);
        acceptor.start();
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", server.getInetAddress().getHostAddress());
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getLocalPort()));
        }
    }

    /** Answers one request; a CONNECT turns the socket into TLS for tunnelHost and answers the request inside. */
    private static void serve(Socket socket, String tunnelHost) {
        try (socket) {
            InputStream in = socket.getInputStream();
            String[] request = readLine(in).split(" ");
            while (!readLine(in).isEmpty()) {
                // The headers tell nothing that the request line doesn't.
            }
            if (request[0].equals("CONNECT")) {
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
                // Every CONNECT is answered with the one certificate made for api.lyrics.ovh,
                // whatever host it names, so a client that checks the host name accepts this
                // tunnel only for api.lyrics.ovh, while the real hosts each present their own
                // certificate.
                SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
                tunnel.setUseClientMode(false);
                serve(tunnel, request[1].split(":")[0]);
                return;
            }
            URI uri = URI.create(request[1]);
            Map<String, String> query = new HashMap<>();
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
                }
            }
            answer(uri.getHost() != null ? uri.getHost() : tunnelHost, uri.getRawPath(), query, socket.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void answer(String host, String path, Map<String, String> query, OutputStream out) throws IOException {
        int status = 200;
        Object reply;
        if (host.equals("api.lyrics.ovh") && path.startsWith("/v1/")) {
            String[] parts = path.split("/");
            List<CatalogSong> found = find(URLDecoder.decode(parts[2], UTF_8) + " " + URLDecoder.decode(parts[3], UTF_8), 1);
            status = found.isEmpty() ? 404 : 200;
            reply = found.isEmpty() ? Map.of("error", "No lyrics found")
                    : Map.of("lyrics", found.get(0).lrc().replaceAll("(?m)^\\[[^]]*]", ""));
        } else if (host.equals("musicapi.qianqian.com") && path.startsWith("/lrc/")) {
            CatalogSong song = byKey(path.substring("/lrc/".length()));
            status = song == null ? 404 : 200;
            reply = song == null ? "" : song.lrc();
        } else if (host.equals("musicapi.qianqian.com")) {
            reply = Map.of("song_list", find(query.get("query"), Integer.parseInt(query.get("page_size"))).stream()
                    .map(song -> Map.of("lrclink", song.lrc().isEmpty() ? "" : "http://musicapi.qianqian.com/lrc/" + song.key()))
                    .toList());
        } else if (host.equals("mobilecdn.kugou.com")) {
            List<CatalogSong> found = find(query.get("keyword"), Integer.MAX_VALUE);
            // Each entry in data.songs carries only its hash, where Kugou's mobile search also
            // returns the song's names and other details; total counts every match, even those
            // past pagesize.
            reply = Map.of("total", found.size(), "data", Map.of("songs", found.stream()
                    .limit(Integer.parseInt(query.get("pagesize"))).map(song -> Map.of("hash", song.key())).toList()));
        } else if (host.equals("www.kugou.com")) {
            CatalogSong song = byKey(query.get("hash"));
            reply = song == null || song.lrc().isEmpty() ? Map.of("count", 0)
                    : Map.of("count", 1, "data", Map.of("content", song.lrc()));
        } else if (host.equals("lyrics.kugou.com") && path.equals("/search")) {
            List<CatalogSong> found = find(query.get("keyword"), 1);
            reply = found.isEmpty() ? Map.of("status", 404) : Map.of("status", 200, "id", SONGS.indexOf(found.get(0)),
                    "candidates", found.get(0).lrc().isEmpty() ? List.of() : List.of(Map.of("accessKey", found.get(0).key())));
        } else if (host.equals("lyrics.kugou.com") && path.equals("/download")) {
            CatalogSong song = byKey(query.get("accessKey"));
            // Only accessKey and id are read from the download request; any other parameter is
            // ignored, and the content is always the catalog's LRC text, Base64-encoded.
            reply = song == null || song.lrc().isEmpty() || !String.valueOf(SONGS.indexOf(song)).equals(query.get("id"))
                    ? Map.of("status", 404)
                    : Map.of("status", 200, "content", Base64.getEncoder().encodeToString(song.lrc().getBytes(UTF_8)));
        } else {
            status = 404;
            reply = Map.of("error", "No such service");
        }
        byte[] body = (reply instanceof String text ? text : new Gson().toJson(reply)).getBytes(UTF_8);
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found")
                + "\r\nContent-Type: " + (reply instanceof String ? "text/plain" : "application/json")
                + "; charset=utf-8\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
        out.write(body);
        out.flush();
    }

    private static List<CatalogSong> find(String query, int most) {
        return SONGS.stream().filter(song -> song.matches(query)).limit(most).toList();
    }

    private static CatalogSong byKey(String key) {
        for (CatalogSong song : SONGS) {
            if (song.key().equals(key)) {
                return song;
            }
        }
        return null;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
