// Stand-in for the team's project server (the /api/Blob... project and image API the app talks to).
// It serves project folders and images from a local data folder; used by the app's tests and a start command.
package com.zenderix.projectpix.standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProjectServer {

    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;

        Request(String method, String path, String query, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
        }

        public String param(String name) {
            return parseForm(query).get(name);
        }
    }

    private static final List<String> IMAGE_ENDINGS = List.of(".jpg", ".jpeg", ".png", ".gif", ".mp4");
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final DateTimeFormatter TIMESTAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    private final Path root;
    private final int port;
    private final List<Request> requests = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public ProjectServer(File dataFolder, int port) {
        dataFolder.mkdirs();
        this.root = dataFolder.toPath().toAbsolutePath().normalize();
        this.port = port;
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot listen on port " + port, e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> headers = new HashMap<>();
        for (String name : List.of("CF-Access-Client-ID", "CF-Access-Client-Secret")) {
            String value = ex.getRequestHeaders().getFirst(name);
            if (value != null) headers.put(name, value);
        }
        Request request = new Request(method, path, ex.getRequestURI().getRawQuery(), headers);
        synchronized (requests) {
            requests.add(request);
        }
        try (ex) {
            String route = method + " " + (path.equals("/api/BlobImage/") ? "/api/BlobImage" : path);
            switch (route) {
                case "GET /api/BlobProject" -> sendJson(ex, projects());
                case "POST /api/BlobProject" -> sendJson(ex, createProject(parseForm(
                        new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("name")));
                case "GET /api/BlobProjectImage" -> sendJson(ex, projectImages(request.param("path")));
                case "GET /api/BlobImage" -> sendImage(ex, request.param("type"), request.param("path"));
                case "POST /api/UploadImage" -> sendJson(ex, upload(ex));
                case "GET /api/Account" -> sendJson(ex, account(request.param("deviceidentifier")));
                default -> send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private JsonArray projects() {
        JsonArray projects = new JsonArray();
        for (Path folder : list(root, true)) projects.add(project(folder, 0));
        return projects;
    }

    private JsonObject project(Path folder, int level) {
        JsonObject json = new JsonObject();
        json.addProperty("path", relative(folder) + "/");
        json.addProperty("foldername", folder.getFileName().toString());
        json.addProperty("level", level);
        List<Path> images = list(folder, false);
        if (!images.isEmpty()) json.addProperty("previewimage", relative(images.get(0)));
        JsonArray subfolders = new JsonArray();
        for (Path sub : list(folder, true)) subfolders.add(project(sub, level + 1));
        json.add("subfolders", subfolders);
        return json;
    }

    private JsonObject createProject(String name) throws IOException {
        String trimmed = name == null ? "" : name.trim().replaceAll("^/+|/+$", "");
        Path folder = inside(trimmed);
        if (trimmed.isEmpty()) {
            return error("The project name is empty.");
        } else if (folder == null || Arrays.asList(trimmed.split("/")).contains("..")) {
            return error("The project name " + name + " is not allowed.");
        } else if (Files.exists(folder)) {
            return error("The project " + name + " already exists.");
        }
        Files.createDirectories(folder);
        JsonObject json = new JsonObject();
        json.addProperty("created", true);
        json.addProperty("path", relative(folder) + "/");
        return json;
    }

    private static JsonObject error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("created", false);
        json.addProperty("showerror", true);
        json.addProperty("errormessage", message);
        return json;
    }

    private JsonArray projectImages(String folderPath) {
        JsonArray images = new JsonArray();
        Path folder = inside(folderPath);
        if (folder == null || !Files.isDirectory(folder)) return images;
        for (Path file : list(folder, false)) {
            JsonObject json = new JsonObject();
            json.addProperty("filename", file.getFileName().toString());
            json.addProperty("path", relative(file));
            json.addProperty("folder", relative(folder));
            json.addProperty("timestamp", TIMESTAMP.format(Instant.ofEpochMilli(file.toFile().lastModified())));
            images.add(json);
        }
        return images;
    }

    private void sendImage(HttpExchange ex, String type, String imagePath) throws IOException {
        Path file = inside(imagePath);
        if (file == null || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString().toLowerCase();
        boolean jpeg = name.endsWith(".jpg") || name.endsWith(".jpeg");
        String contentType = jpeg ? "image/jpeg" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".gif") ? "image/gif" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(file);
        BufferedImage image = "2".equals(type) ? ImageIO.read(file.toFile()) : null;
        if (image != null) {
            double scale = Math.min(1.0, 200.0 / Math.max(image.getWidth(), image.getHeight()));
            int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
            int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
            BufferedImage small = new BufferedImage(width, height,
                    jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = small.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, width, height, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (ImageIO.write(small, jpeg ? "jpg" : "png", out)) {
                bytes = out.toByteArray();
                contentType = jpeg ? "image/jpeg" : "image/png";
            }
        }
        send(ex, 200, contentType, bytes);
    }

    private JsonObject upload(HttpExchange ex) throws IOException {
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        String projectPath = null, filename = null;
        byte[] content = null;
        int boundaryAt = contentType.indexOf("boundary=");
        if (boundaryAt >= 0) {
            String boundary = contentType.substring(boundaryAt + 9).split(";")[0].trim().replace("\"", "");
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int next = indexOf(body, delimiter, 0);
            while (next >= 0) {
                int partStart = next + delimiter.length + 2; // skip the CRLF after the delimiter
                next = indexOf(body, delimiter, partStart);
                int headerEnd = indexOf(body, blankLine, partStart);
                if (next < 0 || headerEnd < 0 || headerEnd > next) continue;
                String partHeaders = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
                byte[] partContent = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                Matcher partName = PART_NAME.matcher(partHeaders);
                Matcher partFile = PART_FILENAME.matcher(partHeaders);
                String fieldName = partName.find() ? partName.group(1) : "";
                if (fieldName.equals("projectpath")) {
                    projectPath = new String(partContent, StandardCharsets.UTF_8);
                } else if (fieldName.equals("file") && partFile.find()) {
                    filename = partFile.group(1);
                    content = partContent;
                }
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("uploaded", false);
        if (projectPath == null || filename == null || filename.isEmpty() || content == null) return json;
        Path folder = inside(projectPath.trim());
        if (folder == null || folder.equals(root) || !Files.isDirectory(folder)) {
            json.addProperty("noretry", true);
            return json;
        }
        Files.write(folder.resolve(new File(filename).getName()), content);
        json.addProperty("uploaded", true);
        return json;
    }

    private JsonElement account(String device) throws IOException {
        Path devices = root.resolve("devices.json");
        if (device != null && Files.isRegularFile(devices)) {
            try (Reader reader = Files.newBufferedReader(devices, StandardCharsets.UTF_8)) {
                JsonElement all = new JsonParser().parse(reader);
                if (all.isJsonObject() && all.getAsJsonObject().has(device)) return all.getAsJsonObject().get(device);
            }
        }
        return new JsonParser().parse("{\"cfid\": \"\", \"cfsecret\": \"\", \"approved\": false,"
                + " \"forceinternalserver\": false, \"allowimagedownload\": false}");
    }

    /** The path for a relative path, or null when it is missing or would leave the data folder. */
    private Path inside(String relativePath) {
        if (relativePath == null) return null;
        Path path = root.resolve(relativePath).normalize();
        return path.startsWith(root) ? path : null;
    }

    private String relative(Path path) {
        return root.relativize(path).toString().replace(File.separatorChar, '/');
    }

    /** Directories (folders == true) or image files directly inside folder, sorted by name. */
    private static List<Path> list(Path folder, boolean folders) {
        List<Path> result = new ArrayList<>();
        File[] files = folder.toFile().listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName().toLowerCase();
            boolean image = file.isFile() && IMAGE_ENDINGS.stream().anyMatch(name::endsWith);
            if (folders ? file.isDirectory() : image) result.add(file.toPath());
        }
        result.sort(Comparator.comparing(path -> path.getFileName().toString()));
        return result;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null || form.isEmpty()) return values;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            values.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
