/*
 * Stand-in for the update server behind ApiUrls "update" (UpdateChecker), the release host that
 * answers the latest version of the app as VersionInfo JSON and serves that version's APK. The
 * real server cannot be had here.
 *
 * It listens on 127.0.0.1, on a port the OS picks. GET /latest answers the JSON of the version
 * file it is given (read on every request). When that file names an APK file under the key "apk"
 * (a path relative to the version file), the key is left out of the answer and install_url,
 * direct_install_url and binary.fsize describe that file, which GET /download/<its name> serves;
 * any other download is 404. A file that cannot be read is answered 404 as well.
 */
package standin.update;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateServer {
    private final HttpServer server;
    private volatile File versionFile;
    /**
     * The path of each request, added once it has been answered.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public UpdateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void setVersionFile(File versionFile) {
        this.versionFile = versionFile;
    }

    /**
     * The URL of the latest version's answer.
     */
    public String getUrl() {
        return base() + "/latest";
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = versionFile;
        int status = 404;
        byte[] body = new byte[0];
        String type = "text/plain";
        try {
            JSONObject info = JSON.parseObject(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            String apkName = info.getString("apk");
            File apk = apkName != null ? new File(file.getParentFile(), apkName) : null;
            if (path.equals("/latest")) {
                if (apk != null) {
                    info.remove("apk");
                    String link = base() + "/download/" + apk.getName();
                    info.put("install_url", link);
                    info.put("direct_install_url", link);
                    JSONObject binary = new JSONObject();
                    binary.put("fsize", apk.length());
                    info.put("binary", binary);
                }
                status = 200;
                body = info.toJSONString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (apk != null && path.equals("/download/" + apk.getName())) {
                body = Files.readAllBytes(apk.toPath());
                status = 200;
                type = "application/vnd.android.package-archive";
            }
        } catch (IOException | RuntimeException e) {
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        requests.add(path);
    }
}
