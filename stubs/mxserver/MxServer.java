// Stand-in for the app's backend (mxServer): a small working server on the JDK's HttpServer, bound
// to 127.0.0.1, with its state in memory (Store, seeded from seed.json). It serves the paths the app
// requests under /mxServer/ and answers each from the stored state and the request.
package mxserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MxServer {

    private static MxServer shared;

    private final Store store = new Store();
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private HttpServer httpServer;
    private ExecutorService executor;
    private int port;

    /** One server per class loader, started on a free port of 127.0.0.1 on the first call. */
    public static synchronized MxServer shared() {
        if (shared == null) {
            shared = new MxServer();
            shared.start();
            System.setProperty("mxserver.url", shared.getBaseUrl());
        }
        return shared;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + port + "/mxServer/";
    }

    public Store getStore() {
        return store;
    }

    /** Binds 127.0.0.1 (the same port again after stop()) and serves until stop(). */
    public synchronized void start() {
        if (httpServer != null) {
            return;
        }
        try {
            final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/mxServer/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "mxServer");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            server.setExecutor(executor);
            // The dispatcher thread takes its daemon flag from the thread that starts the server,
            // so a daemon thread starts it: a running server does not keep the JVM alive.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            port = server.getAddress().getPort();
            httpServer = server;
        } catch (IOException e) {
            throw new IllegalStateException("mxServer cannot bind 127.0.0.1:" + port, e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops serving; the state is kept for start(). */
    public synchronized void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            executor.shutdownNow();
            httpServer = null;
        }
    }

    /** State back to the seed, sessions cleared. */
    public void reset() {
        store.reset();
    }

    // ---------------------------------------------------------------- HTTP

    private static class Request {
        String method;
        String path;
        Map<String, String> query = new HashMap<String, String>();
        Headers headers;
        String body;
        JsonObject json;

        String header(String name) {
            return headers.getFirst(name);
        }
    }

    private static class Reply {
        int status;
        String contentType;
        byte[] bytes;
        String fileName;

        Reply(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath().substring("/mxServer/".length());
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int equals = pair.indexOf('=');
                    if (equals > 0) {
                        request.query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                                URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                    }
                }
            }
            request.headers = exchange.getRequestHeaders();
            request.body = read(exchange.getRequestBody());
            request.json = new JsonObject();
            try {
                JsonElement parsed = JsonParser.parseString(request.body);
                if (parsed.isJsonObject()) {
                    request.json = parsed.getAsJsonObject();
                }
            } catch (Exception e) {
                // not JSON: the body stays an empty object
            }
            synchronized (store) {
                reply = route(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = status(500, 500, "SERVER ERROR");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.fileName != null) {
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + reply.fileName + "\"");
        }
        exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.bytes);
        out.close();
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private Reply route(Request request) throws IOException {
        String appVersion = request.header("appVersion");
        if (appVersion != null) {
            try {
                if (Integer.parseInt(appVersion.trim()) < store.settings.minimumAppVersion) {
                    return status(400, 400, "UPGRADE THE APP");
                }
            } catch (NumberFormatException e) {
                // not a version code: not checked
            }
        }
        String method = request.method;
        String path = request.path;
        Matcher m;

        if (method.equals("POST") && path.equals("ws/patient/userToken")) {
            return userToken(request);
        }
        if (method.equals("GET") && (m = match("ws/patient/([^/]+)/outdatedAppVersion", path)) != null) {
            return outdatedAppVersion(m.group(1));
        }
        if (!path.startsWith("ws/feature/")) {
            return notFound();
        }

        Store.User user = sessionUser(request);
        if (user == null) {
            return status(403, 403, "SESSION EXPIRED");
        }
        path = path.substring("ws/feature/".length());

        if (method.equals("GET")) {
            if (path.equals("userProfile/get")) {
                return profile(user);
            }
            if (path.equals("userProfile/states")) {
                return ok(gson.toJsonTree(new ArrayList<String>(store.places.keySet())));
            }
            if ((m = match("userProfile/([^/]+)/OTP", path)) != null) {
                return autoLinkOtp(m.group(1));
            }
            if (path.equals("hospital/states")) {
                return facilityStates();
            }
            if (path.equals("hospital/linked")) {
                return linkedFacilities(request, user);
            }
            if (path.equals("hospital/preferred")) {
                return preferredFacility(user);
            }
            if (path.equals("hospital/unlinked/") || path.equals("hospital/unlinked")) {
                return unlinkedFacilities(user);
            }
            if ((m = match("hospital/logo/([^/]+)\\.png", path)) != null) {
                return logo(m.group(1));
            }
            if ((m = match("diagnostic/order/get/(\\d+)", path)) != null) {
                return orderDetails(user, Long.parseLong(m.group(1)));
            }
            if ((m = match("diagnostic/order/cancel/(\\d+)", path)) != null) {
                return cancelOrder(user, Long.parseLong(m.group(1)));
            }
            if ((m = match("diagnostic/report/html/(\\d+)", path)) != null) {
                return reportDocument(user, Long.parseLong(m.group(1)), false);
            }
            if ((m = match("diagnostic/report/PDF/(\\d+)", path)) != null) {
                return reportDocument(user, Long.parseLong(m.group(1)), true);
            }
            if ((m = match("clinical/OPDSheet/PDF/(\\d+)", path)) != null) {
                return clinicalPdf(user, store.opdSheets, Long.parseLong(m.group(1)), "OPD Sheet");
            }
            if ((m = match("clinical/DischargeSummary/PDF/(\\d+)", path)) != null) {
                return clinicalPdf(user, store.dischargeSummaries, Long.parseLong(m.group(1)), "Discharge Summary");
            }
            if (match("help/help/html/([^/]+)/(\\d+)", path) != null) {
                return helpPage();
            }
            if (match("help/contactUS/html/([^/]+)/(\\d+)", path) != null) {
                return contactUsPage();
            }
        }
        if (method.equals("POST")) {
            JsonObject body = request.json;
            if (path.equals("userProfile/set")) {
                return saveProfile(user, body);
            }
            if (path.equals("userProfile/mobileNumber/mrnList/") || path.equals("userProfile/mobileNumber/mrnList")) {
                return mrnCount(body);
            }
            if (path.equals("userProfile/state/cities")) {
                return profileCities(body);
            }
            if ((m = match("userProfile/linkLoginIDFacility/([^/]+)", path)) != null) {
                return linkFacility(request, user, m.group(1));
            }
            if ((m = match("userProfile/verifyOTP/([^/]+)", path)) != null) {
                return verifyLinkOtp(request, user, m.group(1));
            }
            if (path.equals("userProfile/verifyOTP")) {
                return verifyAutoLinkOtp(user, body);
            }
            if (path.equals("userProfile/facility/linked/status")) {
                return linkStatus(user, body);
            }
            if (path.equals("userProfile/firebaseInstanceIDToken/set")) {
                return saveFirebaseToken(user, body);
            }
            if (path.equals("hospital/state/cities")) {
                return facilityCities(body);
            }
            if (path.equals("hospital/state/city/hospitals")) {
                return facilitiesInCity(user, body);
            }
            if (path.equals("hospital/list/nearUserLocation")) {
                return facilitiesNear(user, body);
            }
            if (path.equals("diagnostic/investigation/list")) {
                return investigations(body);
            }
            if (path.equals("diagnostic/investigation/collectionCharges")) {
                return collectionCharges(body);
            }
            if (path.equals("diagnostic/order/process")) {
                return processOrder(user, body);
            }
            if (path.equals("diagnostic/order/list")) {
                return orderList(request, user, body);
            }
            if (path.equals("diagnostic/report/list")) {
                return reportList(request, user, body);
            }
            if (path.equals("clinical/OPDSheet/list")) {
                return clinicalList(request, user, body, store.opdSheets, true);
            }
            if (path.equals("clinical/DischargeSummary/list")) {
                return clinicalList(request, user, body, store.dischargeSummaries, false);
            }
            if (path.equals("utils/userActivityLogs/add")) {
                return addActivityLog(user, body);
            }
        }
        if (method.equals("PUT") && path.equals("hospital/preferred")) {
            return setPreferredFacility(user, request.json);
        }
        return notFound();
    }

    private static Matcher match(String regex, String path) {
        Matcher matcher = Pattern.compile(regex).matcher(path);
        return matcher.matches() ? matcher : null;
    }

    /** The user of a live session: a known userKey whose loginID matches the loginID header. */
    private Store.User sessionUser(Request request) {
        String userKey = request.header("userKey");
        String loginID = request.header("loginID");
        if (userKey == null || loginID == null) {
            return null;
        }
        String owner = store.sessions.get(userKey);
        if (owner == null || !owner.equals(loginID)) {
            return null;
        }
        return store.users.get(owner);
    }

    // ---------------------------------------------------------------- answers

    private Reply json(int status, JsonObject object) {
        return new Reply(status, "application/json; charset=utf-8", object.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", data);
        return json(200, answer);
    }

    private Reply ok(String data) {
        return ok(gson.toJsonTree(data));
    }

    private Reply fail(int errorCode, String message) {
        return status(200, errorCode, message);
    }

    private Reply status(int status, int errorCode, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", errorCode);
        error.addProperty("error_message", message);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.add("data", error);
        return json(status, answer);
    }

    private Reply notFound() {
        return status(404, 404, "NOT FOUND");
    }

    private Reply paged(Request request, List<JsonElement> items) {
        int page = intParam(request, "page", 1);
        int limit = intParam(request, "limit", 10);
        if (page < 1) {
            page = 1;
        }
        if (limit < 1) {
            limit = 10;
        }
        int from = (int) Math.min((long) (page - 1) * limit, items.size());
        int to = Math.min(from + limit, items.size());
        JsonArray data = new JsonArray();
        for (JsonElement item : items.subList(from, to)) {
            data.add(item);
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("has_next_page", to < items.size());
        pagination.addProperty("page", page);
        pagination.addProperty("limit", limit);
        pagination.addProperty("total", items.size());
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", data);
        answer.add("pagination", pagination);
        return json(200, answer);
    }

    private static int intParam(Request request, String name, int fallback) {
        try {
            return Integer.parseInt(request.query.get(name));
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static boolean isMobile(String number) {
        return number != null && number.matches("\\d{10}");
    }

    private static String now() {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
    }

    /** "yyyy-MM-dd" to "dd-MM-yyyy". */
    private static String dayFirst(String isoDate) {
        String[] parts = isoDate.split("-");
        return parts[2] + "-" + parts[1] + "-" + parts[0];
    }

    /** Case-insensitive "contains" of the search text (already lower case). */
    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(text);
    }

    /** The first of the keys that the body carries with a non-empty text: {key, text in lower case}. */
    private static String[] search(JsonObject body, String... keys) {
        for (String key : keys) {
            String value = text(body, key);
            if (value != null && !value.trim().isEmpty()) {
                return new String[]{key, value.trim().toLowerCase(Locale.ROOT)};
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- sign-in and version

    private Reply userToken(Request request) {
        JsonObject body = request.json;
        String loginID = text(body, "loginID");
        if (!store.settings.apiKey.equals(text(body, "APIKey"))) {
            return status(401, 401, "INVALID API KEY");
        }
        if (loginID == null || loginID.trim().isEmpty()) {
            return status(401, 401, "LOGIN ID REQUIRED");
        }
        Store.User user = store.users.get(loginID);
        if (user == null) {
            user = new Store.User();
            user.loginID = loginID;
            user.loginSource = text(body, "source") == null ? "Google" : text(body, "source");
            store.users.put(loginID, user);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder userKey = new StringBuilder();
        for (byte b : bytes) {
            userKey.append(String.format("%02x", b));
        }
        store.sessions.put(userKey.toString(), loginID);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("data", userKey.toString());
        answer.addProperty("userKey", userKey.toString());
        return json(200, answer);
    }

    private Reply outdatedAppVersion(String osType) {
        if (!osType.equals("ANDROID")) {
            return fail(404, "NO VERSION RECORD FOR " + osType);
        }
        JsonObject version = new JsonObject();
        version.addProperty("outdateAppVersionID", 1);
        version.addProperty("appVersionID", store.settings.outdatedAppVersion);
        version.addProperty("appOSType", osType);
        version.addProperty("updatedTime", now());
        return ok(version);
    }

    // ---------------------------------------------------------------- profile

    private JsonObject profileJson(Store.Profile profile) {
        JsonObject object = new JsonObject();
        object.addProperty("fullName", nonNull(profile.fullName));
        object.addProperty("gender", nonNull(profile.gender));
        object.addProperty("dateOfBirth", nonNull(profile.dateOfBirth));
        object.addProperty("mobileNumber", profile.mobileNumber);
        object.addProperty("altMobileNumber", profile.altMobileNumber == null ? 0L : profile.altMobileNumber);
        object.addProperty("address", nonNull(profile.address));
        object.addProperty("area", nonNull(profile.area));
        object.addProperty("landmark", nonNull(profile.landmark));
        object.addProperty("city", nonNull(profile.city));
        object.addProperty("state", nonNull(profile.state));
        object.addProperty("pinCode", nonNull(profile.pinCode));
        object.addProperty("nextKinName", nonNull(profile.nextKinName));
        object.addProperty("nextKinContactNumber", nonNull(profile.nextKinContactNumber));
        return object;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private Reply profile(Store.User user) {
        if (user.profile == null) {
            return fail(404, "PROFILE NOT FOUND");
        }
        return ok(profileJson(user.profile));
    }

    private Reply saveProfile(Store.User user, JsonObject body) {
        Store.Profile profile;
        try {
            profile = gson.fromJson(body, Store.Profile.class);
        } catch (Exception e) {
            return fail(400, "INVALID PROFILE");
        }
        // 0 is the app's "no number" (Skip on an untouched profile)
        if (profile.mobileNumber == null || (profile.mobileNumber != 0L && !isMobile(profile.mobileNumber.toString()))) {
            return fail(502, "INVALID MOBILE NUMBER");
        }
        String dateOfBirth = profile.dateOfBirth == null ? "" : profile.dateOfBirth.trim();
        try {
            if (dateOfBirth.matches("\\d{1,2}-\\d{1,2}-\\d{4}.*")) {
                // the app sends "dd-MM-yyyy HH:mm:ss:s"
                dateOfBirth = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd-MM-yyyy").parse(dateOfBirth));
            } else if (dateOfBirth.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                dateOfBirth = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-MM-dd").parse(dateOfBirth));
            } else if (!dateOfBirth.isEmpty()) {
                return fail(400, "INVALID DATE OF BIRTH");
            }
        } catch (ParseException e) {
            return fail(400, "INVALID DATE OF BIRTH");
        }
        profile.dateOfBirth = dateOfBirth;
        if (profile.altMobileNumber == null) {
            profile.altMobileNumber = 0L;
        }
        if ("true".equals(text(body, "checkMRNCountByMobile")) && mrnRecordsOf(profile.mobileNumber.toString()).isEmpty()) {
            return ok("NO MRN");
        }
        user.profile = profile;
        return ok("PROFILE UPDATED");
    }

    private List<Store.MrnRecord> mrnRecordsOf(String mobileNumber) {
        List<Store.MrnRecord> result = new ArrayList<Store.MrnRecord>();
        for (Store.MrnRecord record : store.mrnRecords) {
            if (record.registeredMobileNumber.equals(mobileNumber)) {
                result.add(record);
            }
        }
        return result;
    }

    private Reply mrnCount(JsonObject body) {
        Set<String> numbers = new LinkedHashSet<String>();
        for (String key : new String[]{"mobileNo", "altMobileNo"}) {
            String number = text(body, key);
            if (number != null && !number.trim().isEmpty()) {
                numbers.add(number.trim());
            }
        }
        int count = 0;
        for (String number : numbers) {
            count += mrnRecordsOf(number).size();
        }
        return ok(new JsonPrimitive(count));
    }

    private Reply profileCities(JsonObject body) {
        List<String> cities = store.places.get(text(body, "state"));
        if (cities == null) {
            return fail(404, "NO CITIES FOUND");
        }
        return ok(gson.toJsonTree(cities));
    }

    private Reply saveFirebaseToken(Store.User user, JsonObject body) {
        String token = text(body, "firebaseInstanceIDToken");
        if (token == null || token.trim().isEmpty()) {
            return fail(400, "TOKEN REQUIRED");
        }
        user.firebaseInstanceIDToken = token;
        return ok("TOKEN SAVED");
    }

    private Reply addActivityLog(Store.User user, JsonObject body) {
        String activityType = text(body, "activityType");
        if (activityType == null || activityType.trim().isEmpty()) {
            return fail(400, "ACTIVITY TYPE REQUIRED");
        }
        Store.ActivityLog log = new Store.ActivityLog();
        log.userActivityLogsID = store.nextActivityLogID++;
        log.loginID = user.loginID;
        log.loginSource = text(body, "loginSource");
        log.mobileNo = text(body, "mobileNo");
        log.activityType = activityType;
        log.appVersionName = text(body, "appVersionName");
        log.updatedTime = now();
        store.activityLogs.add(log);
        return ok(new JsonPrimitive(log.userActivityLogsID));
    }

    // ---------------------------------------------------------------- facilities

    private String logoPath(Store.Facility facility) {
        return facility.logoColor == null ? "" : "/hospital/logo/" + facility.facilityGUID + ".png";
    }

    private static Store.Link linkAt(Store.User user, String facilityGUID) {
        for (Store.Link link : user.links) {
            if (link.facilityGUID.equals(facilityGUID)) {
                return link;
            }
        }
        return null;
    }

    /** MxServerRegisteredFacility, with the user's MRN there ("0" when not linked or pending). */
    private JsonObject facilityJson(Store.Facility facility, Store.User user) {
        Store.Link link = linkAt(user, facility.facilityGUID);
        JsonObject object = new JsonObject();
        object.addProperty("facilityGUID", facility.facilityGUID);
        object.addProperty("facilityName", facility.facilityName);
        object.addProperty("displayName", facility.displayName);
        object.addProperty("facilityLogo", logoPath(facility));
        object.addProperty("mrn", link == null ? "0" : link.mrn);
        if (link != null) {
            object.addProperty("loginID", user.loginID);
            object.addProperty("mobileNumber", link.mobileNumber);
        }
        object.addProperty("facilityCity", facility.facilityCity);
        object.addProperty("facilityState", facility.facilityState);
        object.addProperty("facilityPincode", facility.facilityPincode);
        object.addProperty("facilityStreet", facility.facilityStreet);
        object.addProperty("facilityAddress", facility.facilityAddress);
        object.addProperty("samplePickupRangeKM", facility.samplePickupRangeKM);
        object.addProperty("locationLatitude", facility.locationLatitude);
        object.addProperty("locationLongitude", facility.locationLongitude);
        object.addProperty("facilityContactNo", facility.facilityContactNo);
        object.addProperty("minimumPickupTime", facility.minimumPickupTime);
        object.addProperty("cashPaymentMode", facility.cashPaymentMode);
        object.addProperty("payTMPaymentMode", facility.payTMPaymentMode);
        return object;
    }

    /** The diagnostic-order search lists only facilities that offer tests. */
    private static boolean offersModule(Store.Facility facility, String module) {
        return !"Create Diagnostic Order".equals(module) || !facility.tests.isEmpty();
    }

    private Reply facilityStates() {
        Set<String> states = new TreeSet<String>();
        for (Store.Facility facility : store.facilities) {
            states.add(facility.facilityState);
        }
        return ok(gson.toJsonTree(new ArrayList<String>(states)));
    }

    private Reply facilityCities(JsonObject body) {
        String state = text(body, "state");
        Set<String> cities = new TreeSet<String>();
        for (Store.Facility facility : store.facilities) {
            if (facility.facilityState.equalsIgnoreCase(state == null ? "" : state.trim())) {
                cities.add(facility.facilityCity);
            }
        }
        if (cities.isEmpty()) {
            return fail(404, "NO CITIES FOUND");
        }
        return ok(gson.toJsonTree(new ArrayList<String>(cities)));
    }

    private Reply facilitiesInCity(Store.User user, JsonObject body) {
        String state = nonNull(text(body, "state")).trim();
        String city = nonNull(text(body, "city")).trim();
        String module = text(body, "module");
        JsonArray list = new JsonArray();
        for (Store.Facility facility : store.facilities) {
            if (facility.facilityState.equalsIgnoreCase(state) && facility.facilityCity.equalsIgnoreCase(city)
                    && offersModule(facility, module)) {
                list.add(facilityJson(facility, user));
            }
        }
        return ok(list);
    }

    private Reply facilitiesNear(Store.User user, JsonObject body) {
        final double latitude;
        final double longitude;
        try {
            latitude = body.get("userLatitude").getAsDouble();
            longitude = body.get("userLongitude").getAsDouble();
        } catch (Exception e) {
            return fail(400, "USER LOCATION REQUIRED");
        }
        String module = text(body, "module");
        List<Store.Facility> near = new ArrayList<Store.Facility>();
        for (Store.Facility facility : store.facilities) {
            if (offersModule(facility, module)) {
                near.add(facility);
            }
        }
        Collections.sort(near, new Comparator<Store.Facility>() {
            @Override
            public int compare(Store.Facility a, Store.Facility b) {
                return Double.compare(distanceKm(latitude, longitude, a), distanceKm(latitude, longitude, b));
            }
        });
        JsonArray list = new JsonArray();
        for (Store.Facility facility : near) {
            JsonObject object = facilityJson(facility, user);
            object.addProperty("userLocationDistance", Math.round(distanceKm(latitude, longitude, facility) * 1000) / 1000.0);
            list.add(object);
        }
        return ok(list);
    }

    /** Great-circle distance (haversine) in km. */
    private static double distanceKm(double latitude, double longitude, Store.Facility facility) {
        double dLat = Math.toRadians(facility.locationLatitude - latitude);
        double dLon = Math.toRadians(facility.locationLongitude - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(facility.locationLatitude))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Reply linkedFacilities(Request request, Store.User user) {
        List<JsonElement> items = new ArrayList<JsonElement>();
        for (Store.Link link : user.links) {
            Store.Facility facility = store.facility(link.facilityGUID);
            if (facility != null) {
                items.add(facilityJson(facility, user));
            }
        }
        return paged(request, items);
    }

    private Reply preferredFacility(Store.User user) {
        if (user.preferredFacilityGUID == null || linkAt(user, user.preferredFacilityGUID) == null
                || store.facility(user.preferredFacilityGUID) == null) {
            return fail(404, "NO PREFERRED FACILITY");
        }
        return ok(facilityJson(store.facility(user.preferredFacilityGUID), user));
    }

    private Reply setPreferredFacility(Store.User user, JsonObject body) {
        String facilityGUID = text(body, "facilityGUID");
        if (facilityGUID == null || store.facility(facilityGUID) == null) {
            return fail(601, "FACILITY NOT FOUND");
        }
        if (linkAt(user, facilityGUID) == null) {
            return fail(501, "FACILITY NOT LINKED");
        }
        if ("true".equals(text(body, "preferred"))) {
            user.preferredFacilityGUID = facilityGUID;
            return ok("PREFERRED FACILITY SET");
        }
        if (facilityGUID.equals(user.preferredFacilityGUID)) {
            user.preferredFacilityGUID = null;
        }
        return ok("PREFERRED FACILITY REMOVED");
    }

    /** The MRN records that carry the user's profile mobile number at facilities not linked with an MRN. */
    private List<Store.MrnRecord> unlinkedRecords(Store.User user) {
        List<Store.MrnRecord> result = new ArrayList<Store.MrnRecord>();
        for (Store.MrnRecord record : mrnRecordsOf(user.profile.mobileNumber.toString())) {
            Store.Link link = linkAt(user, record.facilityGUID);
            if ((link == null || link.mrn.equals("0")) && store.facility(record.facilityGUID) != null) {
                result.add(record);
            }
        }
        return result;
    }

    private Reply unlinkedFacilities(Store.User user) {
        if (user.profile == null || mrnRecordsOf(user.profile.mobileNumber.toString()).isEmpty()) {
            return fail(501, "REGISTERED MOBILE NUMBER NOT MATCHING");
        }
        JsonArray list = new JsonArray();
        for (Store.MrnRecord record : unlinkedRecords(user)) {
            Store.Facility facility = store.facility(record.facilityGUID);
            JsonObject object = new JsonObject();
            object.addProperty("facilityMrnMasterID", record.facilityMrnMasterID);
            object.addProperty("facilityGUID", record.facilityGUID);
            object.addProperty("mrn", record.mrn);
            object.addProperty("personName", record.personName);
            object.addProperty("facilityName", facility.facilityName);
            object.addProperty("facilityDisplayName", facility.displayName);
            object.addProperty("city", facility.facilityCity);
            object.addProperty("state", facility.facilityState);
            object.addProperty("gender", record.gender);
            object.addProperty("facilityLogo", logoPath(facility));
            object.addProperty("registeredMobileNumber", record.registeredMobileNumber);
            list.add(object);
        }
        return ok(list);
    }

    private Reply logo(String facilityGUID) throws IOException {
        Store.Facility facility = store.facility(facilityGUID);
        if (facility == null || facility.logoColor == null) {
            return notFound();
        }
        return new Reply(200, "image/png", Documents.logo(facility.logoColor));
    }

    // ---------------------------------------------------------------- MRN links and OTPs

    private void sendOtp(String mobileNumber) {
        String otp = String.format("%06d", random.nextInt(1000000));
        store.liveOtps.put(mobileNumber, otp);
        Store.Sms sms = new Store.Sms();
        sms.mobileNumber = mobileNumber;
        sms.otp = otp;
        sms.text = otp + " is your OTP to link your medical records.";
        sms.time = now();
        store.smsLog.add(sms);
        System.out.println("[mxServer] SMS to " + mobileNumber + ": " + sms.text);
    }

    private Store.MrnRecord mrnRecord(String facilityGUID, String mrn) {
        for (Store.MrnRecord record : store.mrnRecords) {
            if (record.facilityGUID.equals(facilityGUID) && record.mrn.equalsIgnoreCase(mrn)) {
                return record;
            }
        }
        return null;
    }

    private void link(Store.User user, String facilityGUID, String mrn, String mobileNumber) {
        Store.Link link = linkAt(user, facilityGUID);
        if (link == null) {
            link = new Store.Link();
            link.userFacilityLinkID = store.nextLinkID++;
            link.facilityGUID = facilityGUID;
            user.links.add(link);
        }
        link.mrn = mrn;
        link.mobileNumber = mobileNumber;
        link.status = "VERIFIED";
        link.updatedTime = now();
    }

    private Reply linkFacility(Request request, Store.User user, String mrn) {
        Store.Facility facility = store.facility(request.header("facilityKey"));
        if (facility == null) {
            return fail(601, "FACILITY NOT FOUND");
        }
        String mobileNumber = nonNull(text(request.json, "mobileNumber")).trim();
        if (!isMobile(mobileNumber)) {
            return fail(502, "INVALID MOBILE NUMBER");
        }
        mrn = mrn.trim();
        Store.Link link = linkAt(user, facility.facilityGUID);
        if (link != null && (!link.mrn.equals("0") || mrn.equals("0"))) {
            return fail(505, "FACILITY ALREADY LINKED");
        }
        if (!mrn.equals("0")) {
            Store.MrnRecord record = mrnRecord(facility.facilityGUID, mrn);
            if (record == null) {
                return fail(603, "INVALID MRN");
            }
            if (!record.registeredMobileNumber.equals(mobileNumber)) {
                return fail(503, "REGISTERED MOBILE NUMBER NOT MATCHING");
            }
            mrn = record.mrn;
        }
        Store.PendingLink pending = new Store.PendingLink();
        pending.facilityGUID = facility.facilityGUID;
        pending.mrn = mrn;
        pending.mobileNumber = mobileNumber;
        store.pendingLinks.put(user.loginID, pending);
        sendOtp(mobileNumber);
        return ok(mobileNumber);
    }

    private Reply verifyLinkOtp(Request request, Store.User user, String mrn) {
        Store.PendingLink pending = store.pendingLinks.get(user.loginID);
        String otp = nonNull(text(request.json, "OTP")).trim();
        if (pending == null || !pending.facilityGUID.equals(request.header("facilityKey"))
                || !pending.mrn.equalsIgnoreCase(mrn.trim()) || !otp.equals(store.liveOtps.get(pending.mobileNumber))) {
            return fail(604, "INVALID OTP");
        }
        link(user, pending.facilityGUID, pending.mrn, pending.mobileNumber);
        store.pendingLinks.remove(user.loginID);
        store.liveOtps.remove(pending.mobileNumber);
        return ok("FACILITY LINKED");
    }

    private Reply autoLinkOtp(String mobileNumber) {
        if (!isMobile(mobileNumber.trim())) {
            return fail(502, "INVALID MOBILE NUMBER");
        }
        sendOtp(mobileNumber.trim());
        return ok(mobileNumber.trim());
    }

    private Reply verifyAutoLinkOtp(Store.User user, JsonObject body) {
        // "facilities" is the JSON array of the selected MRN records.
        JsonElement facilities = body.get("facilities");
        List<Store.MrnRecord> selected;
        try {
            selected = gson.fromJson(facilities, new TypeToken<List<Store.MrnRecord>>() {}.getType());
        } catch (Exception e) {
            return fail(606, "NO FACILITIES SELECTED");
        }
        if (selected == null || selected.isEmpty()) {
            return fail(606, "NO FACILITIES SELECTED");
        }
        String mobileNumber = selected.get(0).registeredMobileNumber;
        List<Store.MrnRecord> records = new ArrayList<Store.MrnRecord>();
        for (Store.MrnRecord chosen : selected) {
            if (mobileNumber == null || !mobileNumber.equals(chosen.registeredMobileNumber)) {
                return fail(607, "SELECT MRNS OF ONE MOBILE NUMBER");
            }
            Store.MrnRecord record = chosen.facilityGUID == null || chosen.mrn == null ? null
                    : mrnRecord(chosen.facilityGUID, chosen.mrn);
            if (record == null || !record.registeredMobileNumber.equals(mobileNumber)) {
                return fail(603, "INVALID MRN");
            }
            records.add(record);
        }
        String otp = nonNull(text(body, "OTP")).trim();
        if (!otp.equals(store.liveOtps.get(mobileNumber))) {
            return fail(604, "INVALID OTP");
        }
        store.liveOtps.remove(mobileNumber);
        for (Store.MrnRecord record : records) {
            link(user, record.facilityGUID, record.mrn, mobileNumber);
        }
        int remaining = user.profile == null ? 0 : unlinkedRecords(user).size();
        return ok(new JsonPrimitive(remaining));
    }

    private Reply linkStatus(Store.User user, JsonObject body) {
        String facilityGUID = text(body, "facilityGUID");
        Store.Link link = facilityGUID == null ? null : linkAt(user, facilityGUID);
        if (link == null) {
            return fail(501, "FACILITY NOT LINKED");
        }
        JsonObject object = new JsonObject();
        object.addProperty("userFacilityLinkID", link.userFacilityLinkID);
        object.addProperty("loginID", user.loginID);
        object.addProperty("mrn", link.mrn);
        object.addProperty("facilityGUID", link.facilityGUID);
        object.addProperty("status", link.status);
        object.addProperty("displayInDocumentList", !link.mrn.equals("0"));
        object.addProperty("updatedTime", link.updatedTime);
        object.addProperty("preferredFacility", link.facilityGUID.equals(user.preferredFacilityGUID) ? "Y" : "N");
        object.addProperty("loginSource", user.loginSource);
        object.addProperty("mobileNumber", link.mobileNumber);
        return ok(object);
    }

    // ---------------------------------------------------------------- diagnostics and orders

    private JsonObject collectionChargeJson(Store.Facility facility) {
        JsonObject charge = new JsonObject();
        charge.addProperty("facilityCollectionChargeID", store.facilities.indexOf(facility) + 1);
        charge.addProperty("facilityGUID", facility.facilityGUID);
        charge.addProperty("collectionRate", facility.collectionRate);
        charge.addProperty("collectionStartTime", facility.collectionStartTime);
        charge.addProperty("collectionEndTime", facility.collectionEndTime);
        return charge;
    }

    private Reply investigations(JsonObject body) {
        Store.Facility facility = store.facility(text(body, "facilityGUID"));
        if (facility == null) {
            return fail(601, "FACILITY NOT FOUND");
        }
        JsonArray list = new JsonArray();
        for (Store.Test test : facility.tests) {
            JsonObject object = new JsonObject();
            object.addProperty("facilityInvestigationMappingID", test.mappingID);
            object.addProperty("facilityGUID", facility.facilityGUID);
            object.addProperty("mxServerInvestigationID", test.investigationID);
            object.addProperty("mxServerInvestigationName", test.name);
            object.addProperty("mednetInvestigationID", test.investigationID);
            object.addProperty("mednetInvestigationName", test.name);
            object.addProperty("investigationDescription", test.description);
            object.addProperty("investigationRegularRate", test.rate);
            object.addProperty("investigationSpecialRate", test.rate);
            object.addProperty("mednetDepartmentName", test.department);
            list.add(object);
        }
        JsonObject data = new JsonObject();
        data.add("mxServerInvestigationList", list);
        data.add("mxServerFacilityCollectionCharge", collectionChargeJson(facility));
        return ok(data);
    }

    private Reply collectionCharges(JsonObject body) {
        Store.Facility facility = store.facility(text(body, "facilityGUID"));
        if (facility == null) {
            return fail(601, "FACILITY NOT FOUND");
        }
        if (facility.collectionRate == null || facility.collectionStartTime == null || facility.collectionEndTime == null) {
            return fail(608, "NO HOME COLLECTION AT THIS FACILITY");
        }
        return ok(collectionChargeJson(facility));
    }

    private JsonObject orderHeaderJson(Store.Order order) {
        JsonObject header = gson.toJsonTree(order).getAsJsonObject();
        header.remove("lineItems");
        header.remove("pickup");
        header.remove("payment");
        Store.Facility facility = store.facility(order.facilityGUID);
        if (facility != null) {
            header.addProperty("facilityDisplayName", facility.displayName);
            header.addProperty("facilityLogo", logoPath(facility));
        }
        return header;
    }

    private Reply processOrder(Store.User user, JsonObject body) {
        Store.Order posted;
        List<Store.LineItem> lineItems;
        Store.Pickup pickup;
        try {
            posted = gson.fromJson(body.get("mxServerTxnHeader"), Store.Order.class);
            lineItems = gson.fromJson(body.get("mxServerTxnLineItemList"), new TypeToken<List<Store.LineItem>>() {}.getType());
            pickup = gson.fromJson(body.get("mxServerSamplePickupLocation"), Store.Pickup.class);
        } catch (Exception e) {
            return fail(801, "INVALID ORDER");
        }
        if (posted == null || posted.status == null) {
            return fail(801, "INVALID ORDER");
        }
        JsonElement payment = body.get("mxServerPaymentTxnResponse");

        Store.Order order;
        if (posted.txnHeaderID > 0) {
            // a later post of an online-payment order: PENDING, then AUTO_CANCELED or COLLECTION_PENDING
            order = store.order(posted.txnHeaderID);
            if (order == null || !order.loginID.equals(user.loginID)) {
                return fail(802, "ORDER NOT FOUND");
            }
            if (!order.status.equals("PENDING") && !order.status.equals("AUTO_CANCELED")) {
                return fail(803, "ORDER CAN NOT BE UPDATED");
            }
            order.status = posted.status;
            if (payment != null && payment.isJsonObject()) {
                order.payment = payment.getAsJsonObject();
            }
            if (pickup != null) {
                pickup.samplePickupLocationID = order.txnHeaderID;
                pickup.txnHeaderID = order.txnHeaderID;
                order.pickup = pickup;
            }
            if (lineItems != null && !lineItems.isEmpty()) {
                setLineItems(order, lineItems);
            }
            order.updatedTime = now();
        } else {
            Store.Facility facility = store.facility(posted.facilityGUID);
            if (facility == null) {
                return fail(601, "FACILITY NOT FOUND");
            }
            if (lineItems == null || lineItems.isEmpty()) {
                return fail(804, "NO TESTS IN THE ORDER");
            }
            for (Store.LineItem item : lineItems) {
                if ("DIAGNOSTIC".equals(item.lineItemType) && !offersTest(facility, item.lineItemID)) {
                    return fail(806, "TEST NOT OFFERED BY THE FACILITY: " + item.lineItemName);
                }
            }
            boolean cash = "CASH".equals(posted.paymentMode) && "Y".equals(facility.cashPaymentMode)
                    && posted.status.equals("COLLECTION_PENDING");
            boolean online = "PAYTM".equals(posted.paymentMode) && "Y".equals(facility.payTMPaymentMode)
                    && posted.status.equals("PENDING");
            if (!cash && !online) {
                return fail(805, "PAYMENT MODE NOT ACCEPTED BY THE FACILITY");
            }
            order = posted;
            order.txnHeaderID = store.nextTxnHeaderID++;
            order.loginID = user.loginID;
            order.txnDate = now();
            order.updatedTime = order.txnDate;
            order.serialNumber = order.txnHeaderID;
            order.serialNumberToken = "DO" + order.txnHeaderID;
            if (pickup != null) {
                pickup.samplePickupLocationID = order.txnHeaderID;
                pickup.txnHeaderID = order.txnHeaderID;
                order.patientName = pickup.patientName;
            }
            order.pickup = pickup;
            order.lineItems = new ArrayList<Store.LineItem>();
            setLineItems(order, lineItems);
            if (payment != null && payment.isJsonObject()) {
                order.payment = payment.getAsJsonObject();
            }
            store.orders.add(order);
        }
        if (order.status.equals("PENDING")) {
            return ok("MEDNET_ORDER_" + order.txnHeaderID);
        }
        if (order.status.equals("AUTO_CANCELED")) {
            // an order canceled unpaid was not raised: no order id for the app to show
            return ok("");
        }
        return ok(String.valueOf(order.txnHeaderID));
    }

    private static boolean offersTest(Store.Facility facility, int investigationID) {
        for (Store.Test test : facility.tests) {
            if (test.investigationID == investigationID) {
                return true;
            }
        }
        return false;
    }

    /** Numbers the line items and makes the order total their sum. */
    private void setLineItems(Store.Order order, List<Store.LineItem> lineItems) {
        BigDecimal total = BigDecimal.ZERO;
        for (Store.LineItem item : lineItems) {
            item.txnHeaderID = order.txnHeaderID;
            item.txnLineItemID = store.nextTxnLineItemID++;
            if (item.lineItemAmount == null) {
                item.lineItemAmount = BigDecimal.ZERO;
            }
            total = total.add(item.lineItemAmount);
        }
        order.lineItems = lineItems;
        order.totalAmount = total;
    }

    private Reply orderList(Request request, Store.User user, JsonObject body) {
        String[] search = search(body, "ORDER_ID", "FACILITY_NAME", "MRN");
        List<Store.Order> orders = store.orders(user.loginID);
        Collections.reverse(orders);
        List<JsonElement> items = new ArrayList<JsonElement>();
        for (Store.Order order : orders) {
            Store.Facility facility = store.facility(order.facilityGUID);
            boolean found = search == null
                    || search[0].equals("ORDER_ID") && (contains(order.serialNumberToken, search[1])
                    || contains(String.valueOf(order.txnHeaderID), search[1]))
                    || search[0].equals("FACILITY_NAME") && facility != null && (contains(facility.facilityName, search[1])
                    || contains(facility.displayName, search[1]))
                    || search[0].equals("MRN") && contains(order.mrn, search[1]);
            if (found) {
                items.add(orderHeaderJson(order));
            }
        }
        return paged(request, items);
    }

    private Reply orderDetails(Store.User user, long txnHeaderID) {
        Store.Order order = store.order(txnHeaderID);
        if (order == null || !order.loginID.equals(user.loginID)) {
            return fail(802, "ORDER NOT FOUND");
        }
        JsonObject data = new JsonObject();
        data.add("mxServerTxnHeader", orderHeaderJson(order));
        data.add("mxServerTxnLineItemList", gson.toJsonTree(order.lineItems));
        Store.Facility facility = store.facility(order.facilityGUID);
        if (facility != null) {
            data.add("mxServerRegisteredFacility", facilityJson(facility, user));
        }
        if (order.pickup != null) {
            data.add("mxServerSamplePickupLocation", gson.toJsonTree(order.pickup));
        }
        if (order.payment != null) {
            data.add("mxServerPaymentTxnResponse", order.payment);
        }
        if (user.profile != null) {
            data.add("mxServerPersonProfile", profileJson(user.profile));
        }
        return ok(data);
    }

    private Reply cancelOrder(Store.User user, long txnHeaderID) {
        Store.Order order = store.order(txnHeaderID);
        if (order == null || !order.loginID.equals(user.loginID)) {
            return fail(802, "ORDER NOT FOUND");
        }
        if (!order.status.equals("COLLECTION_PENDING") || !"CASH".equals(order.paymentMode)) {
            return fail(807, "ORDER CAN NOT BE CANCELED");
        }
        order.status = "CANCELED";
        order.updatedTime = now();
        return ok(orderHeaderJson(order));
    }

    // ---------------------------------------------------------------- records

    /** Records show only for a facility and MRN that the user has linked. */
    private static boolean visible(Store.User user, String facilityGUID, String mrn) {
        Store.Link link = linkAt(user, facilityGUID);
        return link != null && !link.mrn.equals("0") && link.mrn.equalsIgnoreCase(mrn);
    }

    private String patientName(String facilityGUID, String mrn) {
        Store.MrnRecord record = mrnRecord(facilityGUID, mrn);
        return record == null ? "" : record.personName;
    }

    private Reply reportList(Request request, Store.User user, JsonObject body) {
        String[] search = search(body, "REPORT_NAME", "FACILITY_NAME", "MRN");
        List<Store.Report> reports = new ArrayList<Store.Report>();
        for (Store.Report report : store.reports) {
            Store.Facility facility = store.facility(report.facilityGUID);
            if (facility == null || !visible(user, report.facilityGUID, report.mrn)) {
                continue;
            }
            boolean found = search == null
                    || search[0].equals("REPORT_NAME") && contains(report.documentName, search[1])
                    || search[0].equals("FACILITY_NAME") && (contains(facility.facilityName, search[1])
                    || contains(facility.displayName, search[1]))
                    || search[0].equals("MRN") && contains(report.mrn, search[1]);
            if (found) {
                reports.add(report);
            }
        }
        Collections.sort(reports, new Comparator<Store.Report>() {
            @Override
            public int compare(Store.Report a, Store.Report b) {
                int byDate = b.receivedDate.compareTo(a.receivedDate);
                return byDate != 0 ? byDate : Long.compare(b.recordID, a.recordID);
            }
        });
        List<JsonElement> items = new ArrayList<JsonElement>();
        for (Store.Report report : reports) {
            Store.Facility facility = store.facility(report.facilityGUID);
            JsonObject object = new JsonObject();
            object.addProperty("recordID", report.recordID);
            object.addProperty("mednetSerialTokenNo", report.serialTokenNo);
            object.addProperty("documentID", "DR-" + report.recordID);
            object.addProperty("mrn", report.mrn);
            object.addProperty("formattedRecordReceivedDate", dayFirst(report.receivedDate));
            object.addProperty("patientName", patientName(report.facilityGUID, report.mrn));
            object.addProperty("facilityName", facility.facilityName);
            object.addProperty("documentType", report.documentType);
            object.addProperty("documentName", report.documentName);
            object.addProperty("facilityLogo", logoPath(facility));
            object.addProperty("readStatus", report.readStatus);
            items.add(object);
        }
        return paged(request, items);
    }

    private Reply reportDocument(Store.User user, long recordID, boolean pdf) throws IOException {
        for (Store.Report report : store.reports) {
            if (report.recordID == recordID && visible(user, report.facilityGUID, report.mrn)) {
                Store.Facility facility = store.facility(report.facilityGUID);
                List<String[]> fields = new ArrayList<String[]>();
                fields.add(new String[]{"Patient", patientName(report.facilityGUID, report.mrn)});
                fields.add(new String[]{"MRN", report.mrn});
                fields.add(new String[]{"Report type", report.documentType});
                fields.add(new String[]{"Received on", dayFirst(report.receivedDate)});
                fields.add(new String[]{"Sample no.", report.serialTokenNo});
                report.readStatus = true;
                if (pdf) {
                    Reply reply = new Reply(200, "application/pdf",
                            Documents.pdf(facility.facilityName, report.documentName, fields, report.lines));
                    reply.fileName = "diagnosticReport_" + recordID + ".pdf";
                    return reply;
                }
                return html(Documents.html(facility.facilityName, report.documentName, fields, report.lines));
            }
        }
        return pdf ? notFound() : new Reply(404, "text/html; charset=utf-8",
                Documents.html(null, "Report not found", new ArrayList<String[]>(), new ArrayList<String>()).getBytes(StandardCharsets.UTF_8));
    }

    private Reply html(String page) {
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private Reply clinicalList(Request request, Store.User user, JsonObject body, List<Store.ClinicalRecord> all, final boolean opdSheets) {
        String[] search = search(body, "DOCTOR_NAME", "FACILITY_NAME", "DOCTOR_DEPARTMENT", "MRN");
        List<Store.ClinicalRecord> records = new ArrayList<Store.ClinicalRecord>();
        for (Store.ClinicalRecord record : all) {
            Store.Facility facility = store.facility(record.facilityGUID);
            if (facility == null || !visible(user, record.facilityGUID, record.mrn)) {
                continue;
            }
            boolean found = search == null
                    || search[0].equals("DOCTOR_NAME") && contains(record.primaryDoctorName, search[1])
                    || search[0].equals("FACILITY_NAME") && (contains(facility.facilityName, search[1])
                    || contains(facility.displayName, search[1]))
                    || search[0].equals("DOCTOR_DEPARTMENT") && contains(record.department, search[1])
                    || search[0].equals("MRN") && contains(record.mrn, search[1]);
            if (found) {
                records.add(record);
            }
        }
        Collections.sort(records, new Comparator<Store.ClinicalRecord>() {
            @Override
            public int compare(Store.ClinicalRecord a, Store.ClinicalRecord b) {
                int byDate = opdSheets ? b.visitDate.compareTo(a.visitDate) : b.dischargeDate.compareTo(a.dischargeDate);
                return byDate != 0 ? byDate : Long.compare(b.recordID, a.recordID);
            }
        });
        List<JsonElement> items = new ArrayList<JsonElement>();
        for (Store.ClinicalRecord record : records) {
            Store.Facility facility = store.facility(record.facilityGUID);
            Store.MrnRecord mrnRecord = mrnRecord(record.facilityGUID, record.mrn);
            JsonObject object = new JsonObject();
            object.addProperty("recordID", record.recordID);
            object.addProperty("facilityGUID", record.facilityGUID);
            object.addProperty("facilityLogo", logoPath(facility));
            object.addProperty("mrn", record.mrn);
            object.addProperty("mednetSerialTokenNo", record.serialTokenNo);
            object.addProperty("registeredMobileNumber", mrnRecord == null ? "" : mrnRecord.registeredMobileNumber);
            object.addProperty("primaryDoctorName", record.primaryDoctorName);
            object.addProperty("department", record.department);
            if (opdSheets) {
                object.addProperty("opdVistType", record.opdVistType);
                object.addProperty("formattedTxnDate", record.visitDate);
                object.addProperty("recordType", "OPD_SHEET");
            } else {
                object.addProperty("formattedAdmissionDate", dayFirst(record.admissionDate));
                object.addProperty("formattedDischargeDate", dayFirst(record.dischargeDate));
                object.addProperty("recordType", "DISCHARGE_SUMMARY");
            }
            object.addProperty("patientName", patientName(record.facilityGUID, record.mrn));
            object.addProperty("facilityName", facility.facilityName);
            object.addProperty("documentID", (opdSheets ? "OPD-" : "DS-") + record.recordID);
            object.addProperty("readStatus", record.readStatus ? "Y" : "N");
            object.addProperty("documentStatus", "FINALISED");
            items.add(object);
        }
        return paged(request, items);
    }

    private Reply clinicalPdf(Store.User user, List<Store.ClinicalRecord> all, long recordID, String title) throws IOException {
        for (Store.ClinicalRecord record : all) {
            if (record.recordID == recordID && visible(user, record.facilityGUID, record.mrn)) {
                Store.Facility facility = store.facility(record.facilityGUID);
                List<String[]> fields = new ArrayList<String[]>();
                fields.add(new String[]{"Patient", patientName(record.facilityGUID, record.mrn)});
                fields.add(new String[]{"MRN", record.mrn});
                fields.add(new String[]{"Doctor", record.primaryDoctorName});
                fields.add(new String[]{"Department", record.department});
                if (record.visitDate != null) {
                    fields.add(new String[]{"Visit date", dayFirst(record.visitDate)});
                    fields.add(new String[]{"Visit type", record.opdVistType});
                } else {
                    fields.add(new String[]{"Admitted on", dayFirst(record.admissionDate)});
                    fields.add(new String[]{"Discharged on", dayFirst(record.dischargeDate)});
                }
                record.readStatus = true;
                Reply reply = new Reply(200, "application/pdf", Documents.pdf(facility.facilityName, title, fields, record.lines));
                reply.fileName = title.replace(" ", "") + "_" + recordID + ".pdf";
                return reply;
            }
        }
        return notFound();
    }

    // ---------------------------------------------------------------- help pages

    private Reply helpPage() {
        List<String[]> sections = new ArrayList<String[]>();
        for (Store.HelpSection section : store.help.sections) {
            sections.add(new String[]{section.heading, section.text});
        }
        return html(Documents.sections(store.help.title, sections));
    }

    private Reply contactUsPage() {
        List<String[]> fields = new ArrayList<String[]>();
        fields.add(new String[]{"E-mail", store.contact.email});
        fields.add(new String[]{"Phone", store.contact.phone});
        fields.add(new String[]{"Hours", store.contact.hours});
        List<String> facilities = new ArrayList<String>();
        for (Store.Facility facility : store.facilities) {
            facilities.add(facility.facilityName + ", " + facility.facilityCity + ": " + facility.facilityContactNo);
        }
        return html(Documents.html(store.contact.organisation, "Contact us", fields, facilities));
    }
}
