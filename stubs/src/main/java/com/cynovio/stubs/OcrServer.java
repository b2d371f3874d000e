package com.cynovio.stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in: the OCR server (public keys, credit-card and ID-card recognition, ID-card
 * authenticity). It holds an RSA key pair and serves its public key; a request's AES key comes
 * RSA-encrypted in Symmetric-Key (the IV is the key's first half), and with it the server reads
 * the Sdk-Check-Key ("appKey,secretKey,timestamp", checked against the path and Authorization),
 * the image and the authenticity fields, and encrypts the values it answers. Debian's tesseract
 * reads the text of the image; the card fields are picked from that text by their form.
 */
public class OcrServer extends StandInServer {

    public static final int CREDIT_CARD_INFO_NOT_FOUND = 4000111;
    public static final int ID_CARD_INFO_NOT_FOUND = 4000121;

    private static final String KEY_VERSION = "1";
    private static final long CHECK_KEY_MAX_AGE_MILLIS = TimeUnit.MINUTES.toMillis(10);
    private static final Pattern PATH = Pattern.compile(
            "(/private)?/v2\\.0/appkeys/([^/]+)/(public-keys/(credit-card|id-card)|credit-card|id-card|id-card/authenticity)");

    private final KeyPair keyPair;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public OcrServer() throws IOException {
        super("ocr");
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The requests served so far, as "METHOD path". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    protected void serve(HttpExchange exchange, String body) throws IOException {
        serve(exchange, body.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected void serve(HttpExchange exchange, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        Matcher matcher = PATH.matcher(path);
        String secretKey = exchange.getRequestHeaders().getFirst("Authorization");
        if (!matcher.matches()) {
            respond(exchange, 404, "");
            return;
        }
        if (secretKey == null || secretKey.isEmpty()) {
            failure(exchange, 401, 401, "Authorization is missing.");
            return;
        }
        if (matcher.group(4) != null) {
            JSONObject result = new JSONObject();
            put(result, "key", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
            put(result, "version", KEY_VERSION);
            success(exchange, result);
            return;
        }

        byte[] key;
        try {
            key = readKey(exchange, matcher.group(2), secretKey);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            failure(exchange, 400, 400, "Invalid key: " + e.getMessage());
            return;
        }
        if (key == null) {
            failure(exchange, 401, 401, "Sdk-Check-Key does not match.");
            return;
        }

        try {
            String endpoint = matcher.group(3);
            if (endpoint.equals("id-card/authenticity")) {
                authenticity(exchange, matcher.group(1) != null, new JSONObject(new String(body, StandardCharsets.UTF_8)), key);
            } else {
                byte[] image = aes(Cipher.DECRYPT_MODE, key, multipartImage(exchange, body));
                recognize(exchange, endpoint.equals("credit-card"), image, key);
            }
        } catch (GeneralSecurityException | JSONException e) {
            failure(exchange, 400, 400, "Unreadable request: " + e.getMessage());
        }
    }

    /**
     * The AES key of the request, or null when the Sdk-Check-Key names another app, secret or an
     * old time.
     */
    private byte[] readKey(HttpExchange exchange, String appKey, String secretKey) throws GeneralSecurityException {
        if (!KEY_VERSION.equals(exchange.getRequestHeaders().getFirst("X-Key-Version"))
                || exchange.getRequestHeaders().getFirst("Sdk-Version") == null) {
            throw new IllegalArgumentException("X-Key-Version or Sdk-Version");
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        byte[] key = rsa.doFinal(header(exchange, "Symmetric-Key"));
        String[] check = new String(aes(Cipher.DECRYPT_MODE, key, header(exchange, "Sdk-Check-Key")), StandardCharsets.UTF_8).split(",");
        boolean valid = check.length == 3 && check[0].equals(appKey) && check[1].equals(secretKey)
                && Math.abs(System.currentTimeMillis() - Long.parseLong(check[2])) < CHECK_KEY_MAX_AGE_MILLIS;
        return valid ? key : null;
    }

    private static byte[] header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        if (value == null) {
            throw new IllegalArgumentException(name + " is missing");
        }
        return Base64.getDecoder().decode(value);
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, key.length / 2)));
        return cipher.doFinal(data);
    }

    private static String encrypt(byte[] key, String value) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, value.getBytes(StandardCharsets.UTF_8)));
    }

    private static String decrypt(byte[] key, String value) throws GeneralSecurityException {
        return new String(aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
    }

    /** The bytes of the form part named "image". */
    private static byte[] multipartImage(HttpExchange exchange, byte[] body) {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            throw new IllegalArgumentException("Not multipart");
        }
        byte[] delimiter = ("\r\n--" + contentType.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"image\"");
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf(new String(delimiter, StandardCharsets.ISO_8859_1), start);
        if (part < 0 || start < 4 || end < 0) {
            throw new IllegalArgumentException("No image part");
        }
        return Arrays.copyOfRange(body, start, end);
    }

    /**
     * The JDK's server writes header names as "Request-key", but the SDK reads its headers by their
     * exact names, as the OCR server writes them; the name goes into the header map unchanged
     * (the build opens com.sun.net.httpserver for this).
     */
    @SuppressWarnings("unchecked")
    private static void setHeaderAsWritten(HttpExchange exchange, String name, String value) {
        try {
            Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(exchange.getResponseHeaders()))
                    .put(name, Collections.singletonList(value));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One word tesseract read, with its box and confidence (0..1). */
    private static final class Word {
        final String text;
        final int left, top, right, bottom;
        final double confidence;

        Word(String text, int left, int top, int right, int bottom, double confidence) {
            this.text = text;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.confidence = confidence;
        }

        /** The words joined, with the box around them all. */
        static Word join(List<Word> words) {
            StringBuilder text = new StringBuilder();
            int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;
            double confidence = 0;
            for (Word word : words) {
                text.append(text.length() > 0 ? " " : "").append(word.text);
                left = Math.min(left, word.left);
                top = Math.min(top, word.top);
                right = Math.max(right, word.right);
                bottom = Math.max(bottom, word.bottom);
                confidence += word.confidence / words.size();
            }
            return new Word(text.toString(), left, top, right, bottom, confidence);
        }

        JSONObject box() {
            JSONObject box = new JSONObject();
            put(box, "x1", left);
            put(box, "y1", top);
            put(box, "x2", right);
            put(box, "y2", top);
            put(box, "x3", right);
            put(box, "y3", bottom);
            put(box, "x4", left);
            put(box, "y4", bottom);
            return box;
        }
    }

    /** The lines of text in the image, each a list of words, as tesseract reads them. */
    private static List<List<Word>> readText(byte[] image) throws IOException {
        File file = File.createTempFile("ocr-standin", ".jpg");
        try {
            Files.write(file.toPath(), image);
            ProcessBuilder builder = new ProcessBuilder("tesseract", file.getPath(), "stdout", "--psm", "6", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            // One thread: tesseract's OpenMP threads crawl on a busy machine, past the SDK's 5 s timeout.
            builder.environment().put("OMP_THREAD_LIMIT", "1");
            Process process = builder.start();
            String tsv;
            try (InputStream in = process.getInputStream()) {
                tsv = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            process.waitFor(30, TimeUnit.SECONDS);
            Map<String, List<Word>> lines = new LinkedHashMap<>();
            for (String row : tsv.split("\n")) {
                String[] cells = row.split("\t");
                // level page block paragraph line word left top width height confidence text
                if (cells.length < 12 || !cells[0].equals("5") || cells[11].trim().isEmpty()) {
                    continue;
                }
                int left = Integer.parseInt(cells[6]), top = Integer.parseInt(cells[7]);
                lines.computeIfAbsent(cells[2] + "." + cells[3] + "." + cells[4], k -> new ArrayList<>())
                        .add(new Word(cells[11].trim(), left, top, left + Integer.parseInt(cells[8]),
                                top + Integer.parseInt(cells[9]), Math.max(0, Double.parseDouble(cells[10])) / 100));
            }
            return new ArrayList<>(lines.values());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            file.delete();
        }
    }

    private void recognize(HttpExchange exchange, boolean creditCard, byte[] image, byte[] key)
            throws IOException, GeneralSecurityException {
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image));
        List<List<Word>> lines = picture == null ? Collections.emptyList() : readText(image);
        JSONObject result = new JSONObject();
        put(result, "fileType", "jpg");
        put(result, "resolution", picture == null ? "" : picture.getWidth() + "x" + picture.getHeight());
        if (creditCard) {
            if (!creditCard(lines, key, result)) {
                failure(exchange, 200, CREDIT_CARD_INFO_NOT_FOUND, "Credit card information not found.");
                return;
            }
        } else {
            if (!idCard(lines, key, result)) {
                failure(exchange, 200, ID_CARD_INFO_NOT_FOUND, "ID card information not found.");
                return;
            }
            setHeaderAsWritten(exchange, "Request-Key", UUID.randomUUID().toString());
        }
        success(exchange, result);
    }

    /** The card number: the first line with 3 or 4 groups of 4 to 6 digits; the expiry: MM/YY. */
    private static boolean creditCard(List<List<Word>> lines, byte[] key, JSONObject result) throws GeneralSecurityException {
        List<Word> groups = null;
        Word expiry = null;
        for (List<Word> line : lines) {
            List<Word> digits = new ArrayList<>();
            for (Word word : line) {
                if (word.text.matches("\\d{4,6}")) {
                    digits.add(word);
                } else if (word.text.matches("(0[1-9]|1[0-2])/\\d{2}")) {
                    expiry = word;
                }
            }
            if (groups == null && digits.size() >= 3 && digits.size() <= 4) {
                groups = digits;
            }
        }
        if (groups == null) {
            return false;
        }
        JSONArray numbers = new JSONArray();
        JSONArray boxes = new JSONArray();
        StringBuilder full = new StringBuilder();
        for (Word group : groups) {
            numbers.put(value(key, group.text, group.confidence));
            boxes.put(group.box());
            full.append(group.text);
        }
        put(result, "totalCardNum", encrypt(key, full.toString()));
        put(result, "cardNums", numbers);
        put(result, "cardNumBoxes", boxes);
        if (expiry != null) {
            put(result, "validThru", value(key, expiry.text, expiry.confidence));
            put(result, "validThruBox", expiry.box());
        }
        return true;
    }

    /**
     * Resident card: a resident number (6-7 digits); a driver licence also has a licence number
     * (2-2-6-2 digits). The name is the first line of letters after the title, the issuer the last
     * one; the issue date reads y.m.d; a licence's serial has 6 letters and digits, its type
     * follows "CLASS" and its condition "CONDITION".
     */
    private static boolean idCard(List<List<Word>> lines, byte[] key, JSONObject result) throws GeneralSecurityException {
        Map<String, Word> fields = new LinkedHashMap<>();
        List<Word> letterLines = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            List<Word> line = lines.get(i);
            Word whole = Word.join(line);
            if (i > 0 && whole.text.matches("[A-Za-z ]+") && !whole.text.matches(".*(CLASS|CONDITION).*")) {
                letterLines.add(whole);
            }
            for (int w = 0; w < line.size(); w++) {
                Word word = line.get(w);
                if (word.text.matches("\\d{6}-\\d{7}")) {
                    fields.put("residentNumber", word);
                } else if (word.text.matches("\\d{2}-\\d{2}-\\d{6}-\\d{2}")) {
                    fields.put("driverLicenseNumber", word);
                } else if (word.text.matches("\\d{4}\\.\\d{1,2}\\.\\d{1,2}\\.?")) {
                    fields.put("issueDate", word);
                } else if (word.text.matches("(?=.*[A-Z])(?=.*\\d)[A-Z0-9]{6}")) {
                    fields.put("serialNum", word);
                } else if ((word.text.equals("CLASS") || word.text.equals("CONDITION")) && w + 1 < line.size()) {
                    fields.put(word.text.equals("CLASS") ? "licenseType" : "condition",
                            Word.join(line.subList(w + 1, line.size())));
                }
            }
        }
        if (!fields.containsKey("residentNumber")) {
            return false;
        }
        if (!letterLines.isEmpty()) {
            fields.put("name", letterLines.get(0));
            fields.put("issuer", letterLines.get(letterLines.size() - 1));
        }
        boolean driver = fields.containsKey("driverLicenseNumber");
        List<String> keys = new ArrayList<>(Arrays.asList("name", "residentNumber", "issueDate", "issuer"));
        if (driver) {
            keys.addAll(Arrays.asList("driverLicenseNumber", "licenseType", "condition", "serialNum"));
        }
        JSONArray values = new JSONArray();
        JSONArray boxes = new JSONArray();
        for (String name : keys) {
            Word word = fields.get(name);
            JSONObject value = value(key, word == null ? "" : word.text, word == null ? 0 : word.confidence);
            put(value, "key", name);
            values.put(value);
            if (word != null) {
                boxes.put(word.box());
            }
        }
        put(result, "idType", driver ? "driver" : "resident");
        put(result, "keyValues", values);
        put(result, "boxes", boxes);
        return true;
    }

    private static JSONObject value(byte[] key, String text, double confidence) throws GeneralSecurityException {
        JSONObject value = new JSONObject();
        put(value, "value", encrypt(key, text));
        put(value, "conf", confidence);
        return value;
    }

    /**
     * Authentic when every field sent reads as a real one: a name; a resident number whose first
     * six digits are a birth date (13 digits for a resident card, the first 7 for a licence); an
     * issue date (yyyyMMdd) between birth and today; a licence number of 12 digits and a serial
     * of 6 letters or digits.
     */
    private static void authenticity(HttpExchange exchange, boolean withApiKey, JSONObject request, byte[] key)
            throws IOException, GeneralSecurityException, JSONException {
        String credential = exchange.getRequestHeaders().getFirst(withApiKey ? "x-nhn-apikey" : "Request-Key");
        if (credential == null || credential.isEmpty()) {
            failure(exchange, 400, 400, (withApiKey ? "x-nhn-apikey" : "Request-Key") + " is missing.");
            return;
        }
        String idType = request.getString("idType");
        String name = decrypt(key, request.getString("name"));
        String residentNumber = decrypt(key, request.getString("residentNumber"));
        LocalDate birth = birthDate(residentNumber);
        boolean authentic = !name.trim().isEmpty() && birth != null;
        if (idType.equals("resident")) {
            LocalDate issued = date(decrypt(key, request.getString("issueDate")), DateTimeFormatter.BASIC_ISO_DATE);
            authentic &= residentNumber.matches("\\d{13}") && issued != null
                    && !issued.isBefore(birth) && !issued.isAfter(LocalDate.now());
        } else if (idType.equals("driver")) {
            authentic &= residentNumber.matches("\\d{7}")
                    && decrypt(key, request.getString("driverLicenseNumber")).matches("\\d{12}")
                    && decrypt(key, request.getString("serialNum")).matches("[A-Za-z0-9]{6}");
        } else {
            authentic = false;
        }
        JSONObject result = new JSONObject();
        put(result, "isAuthenticity", authentic);
        success(exchange, result);
    }

    /** The birth date in a resident number (yyMMdd, the century from the 7th digit), or null. */
    private static LocalDate birthDate(String residentNumber) {
        if (!residentNumber.matches("\\d{7}.*")) {
            return null;
        }
        char gender = residentNumber.charAt(6);
        String century = "3478".indexOf(gender) >= 0 ? "20" : "90".indexOf(gender) >= 0 ? "18" : "19";
        return date(century + residentNumber.substring(0, 6), DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static LocalDate date(String text, DateTimeFormatter format) {
        try {
            return LocalDate.parse(text, format);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void success(HttpExchange exchange, JSONObject result) throws IOException {
        JSONObject body = ok();
        put(body, "result", result);
        answer(exchange, body);
    }

    private static void failure(HttpExchange exchange, int status, int code, String message) throws IOException {
        respond(exchange, status, header(false, code, message).toString());
    }

    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
