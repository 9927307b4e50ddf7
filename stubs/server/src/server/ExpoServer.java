// Stand-in for the expo's web service: answers every .asmx method the app calls, from state held in memory (seeded from stubs/server/data.json), and serves the images and documents it links to.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Endpoints live at {@code <base><Name>} and take POST form bodies; every reply is a bare JSON
 * object of named arrays with string values. Stored paths beginning with "Files/" are sent as
 * absolute URLs on the host the request was addressed to, and served from the files folder,
 * from uploaded images kept in memory, or (visitor passes) as PDFs made on request.
 * SMS and e-mail are not sent: each one is a line on System.out and in {@link #log}.
 */
public class ExpoServer {

    public static final String API = "/WebService/Optic_Expo_WebService.asmx/";

    // Methods outside ENCODED get their values unencoded, so a body is split only where "&Key=" names a key the app sends.
    private static final Set<String> KEYS = new HashSet<>(Arrays.asList(
            "EmailId", "Password", "Tokan", "DeviceType", "DeviceName", "Name", "ImagePath", "Mobile_No",
            "Gender", "CityId", "DateOfBirth", "Account_Type", "UserType", "NameOfCompany", "MemberTypeId",
            "DealingIn", "Designation", "Address", "MobileNo", "Otp", "UserId", "OldPassword", "NewPassword",
            "TokenId", "ProductId", "ProductTitle", "CategoryId", "Description", "Specification", "MemberId",
            "LoginUserId", "ParticipationUserId", "InquiryType", "AppointmentDate", "AppointmentTime",
            "CompanyName", "Message", "CreateUserId", "Area", "Email"));

    // Methods whose bodies the app sends URL-encoded; their values are decoded.
    private static final Set<String> ENCODED = new HashSet<>(Arrays.asList("Contact_Insert", "Login", "Change_Password", "User_SignUp",
            "User_Profile_Update", "User_Product_Update", "User_Product_Add", "Visitor_Register", "Participation_Register"));

    // Plain content methods: the data.json arrays each one answers with, under the same names.
    private static final Map<String, String[]> LISTS = new HashMap<>();

    static {
        LISTS.put("Get_Social_Media", new String[]{"Social_Media_Array"});
        LISTS.put("Get_Home_Screen", new String[]{"Slider_Array", "About_Us_Array"});
        LISTS.put("Fregement_Select_All", new String[]{"Fregement_Array"});
        LISTS.put("Get_About_Us", new String[]{"About_Us_Array"});
        LISTS.put("Get_Association_Info", new String[]{"Association_Info_Array"});
        LISTS.put("Get_Visiter_Info", new String[]{"Visitor_Information_Array"});
        LISTS.put("Get_Floor_Plan_Info", new String[]{"Floor_Plan_Info_Array"});
        LISTS.put("Get_Company_Info", new String[]{"Company_Info_Array"});
        LISTS.put("Select_All_News", new String[]{"News_Array"});
        LISTS.put("Get_All_Optic_Magazine", new String[]{"Optic_Magazine_Array"});
        LISTS.put("Get_Download_File", new String[]{"Download_File_Array"});
        LISTS.put("Select_City_All", new String[]{"CityArray"});
        LISTS.put("Select_Member_Type_All", new String[]{"Member_Type"});
        LISTS.put("Select_Category_All", new String[]{"Category_Array"});
        LISTS.put("Get_Near_By_Info", new String[]{"Near_By_Info_Array"});
    }

    // Member_Type name of a member -> the Get_MemberInfo array it is listed in ("Other_Array" otherwise).
    private static final String[][] MEMBER_ARRAYS = {{"Manufacturer", "Manufacturer_Array"},
            {"Wholesaler", "Wholesaler_Dealers_Array"}, {"Retailer", "Retail_Counter_Array"},
            {"Service Provider", "Service_Provider_Array"}};

    /** Every line the server printed: calls, and the SMS and e-mails it would have sent. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    /** The live store, seeded from data.json; a test may change it to have the server answer otherwise. */
    public final JSONObject data;
    private final File files;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private HttpServer http;
    private ExecutorService pool;

    private ExpoServer(File dir) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
            for (String k : new String[]{"Product_Inquiries", "Member_Inquiries", "User_Inquiries", "Contacts"}) {
                data.put(k, new JSONArray());
            }
        } catch (JSONException e) {
            throw new IOException("data.json: " + e.getMessage());
        }
        files = new File(dir, "files");
    }

    /** Starts on 127.0.0.1 (port 0 = any free port). Data from ${opticexpo.server.dir:-stubs/server}. */
    public static ExpoServer start(int port) throws IOException {
        ExpoServer s = new ExpoServer(new File(System.getProperty("opticexpo.server.dir", "stubs/server")));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.createContext("/", s::handle);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        ExpoServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.say("Expo web service at " + s.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value UserUtility.URL should have: http://127.0.0.1:PORT/WebService/Optic_Expo_WebService.asmx/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + API;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void say(String line) {
        System.out.println(line);
        log.add(line);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
            if (path.startsWith(API)) {
                String name = path.substring(API.length());
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (body.isEmpty() && ex.getRequestURI().getRawQuery() != null) {
                    body = ex.getRequestURI().getRawQuery();
                }
                JSONObject reply;
                synchronized (this) {
                    say(ex.getRequestMethod() + " " + name);
                    reply = call(name, parse(body, ENCODED.contains(name)));
                }
                if (reply == null) {
                    send(ex, 404, "text/plain; charset=utf-8", ("No method " + name).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", abs(reply, base).toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/Files/")) {
                byte[] b = file(path);
                if (b == null) {
                    send(ex, 404, "text/plain; charset=utf-8", ("No file " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                            : path.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
                    send(ex, 200, type, b);
                }
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            say("Error: " + e);
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized byte[] file(String path) throws IOException, JSONException {
        if (uploads.containsKey(path)) {
            return uploads.get(path);
        }
        if (path.startsWith("/Files/Passes/") && path.endsWith(".pdf")) {
            JSONObject v = find("Visitors", "PassNumber", path.substring(14, path.length() - 4));
            return v == null ? null : pdf("Visitor pass " + v.getString("PassNumber"), v.getString("Name"),
                    v.getString("CompanyName"), v.getString("EmailId"), "Show this pass at the entrance.");
        }
        File f = new File(files, path.substring(7));
        return !path.contains("..") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** "K=v&K=v" into a map; a '&' not followed by a known "Key=" stays in the value. */
    static Map<String, String> parse(String body, boolean encoded) throws IOException {
        Map<String, String> p = new HashMap<>();
        String key = null;
        StringBuilder val = new StringBuilder();
        for (String part : body.split("&", -1)) {
            int eq = part.indexOf('=');
            if (eq > 0 && KEYS.contains(part.substring(0, eq))) {
                if (key != null) {
                    p.put(key, val.toString());
                }
                key = part.substring(0, eq);
                val.setLength(0);
                val.append(part.substring(eq + 1));
            } else if (key != null) {
                val.append('&').append(part);
            }
        }
        if (key != null) {
            p.put(key, val.toString());
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            // Only ENCODED methods' values and ImagePath (ServiceHandler.getEncode) come URL-encoded.
            if (encoded || (e.getKey().equals("ImagePath") && e.getValue().contains("%"))) {
                e.setValue(URLDecoder.decode(e.getValue(), "UTF-8"));
            }
        }
        return p;
    }

    /** Copy of a reply with every "Files/..." string made absolute on base. */
    private static Object abs(Object v, String base) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v, c = new JSONObject();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                c.put(k, abs(o.get(k), base));
            }
            return c;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v, c = new JSONArray();
            for (int i = 0; i < a.length(); i++) {
                c.put(abs(a.get(i), base));
            }
            return c;
        }
        return v instanceof String && ((String) v).startsWith("Files/") ? base + v : v;
    }

    // ---------------------------------------------------------------- methods

    private JSONObject call(String name, Map<String, String> p) throws JSONException {
        switch (name) {
            case "Login":
                return login(p);
            case "Fb_Or_Google_Login":
                return socialLogin(p);
            case "User_SignUp":
                return signUp(p);
            case "Verify_Account_Otp":
                return verifyOtp(p);
            case "ReSend_OTP":
                return resendOtp(p);
            case "Forgot_Password":
                return forgotPassword(p);
            case "Change_Password":
                return changePassword(p);
            case "User_Profile_Select_By_User_Id":
                return profile(p);
            case "User_Profile_Update":
                return updateProfile(p);
            case "Logout":
                return logout(p);
            case "Go_Premium_Request_Send":
                return goPremium(p);
            case "Get_MemberInfo":
                return members();
            case "Get_All_Participation_User":
                return participants();
            case "Get_All_Product":
                return allProducts();
            case "Get_All_Product_By_CatId":
                return reply("Product_Array", products("CategoryId", v(p, "CategoryId")));
            case "Get_All_Product_By_UserId":
                return reply("Product_Array", products("UserId", v(p, "UserId")));
            case "Get_Product_By_ProductId":
                return product(p);
            case "User_Product_Add":
                return addProduct(p);
            case "User_Product_Update":
                return updateProduct(p);
            case "User_Product_Delete":
                return deleteProduct(p);
            case "Add_To_Wish_List":
                return addWish(p);
            case "User_WishList_Product":
                return wishList(p);
            case "Delete_Wish_List_Product":
                return deleteWish(p);
            case "Product_Inquiry_Send":
                return productInquiry(p);
            case "Member_Contact_Inquiry":
                return memberInquiry(p);
            case "User_Inquiry_Send":
                return userInquiry(p);
            case "Participation_Register":
                return participationRegister(p);
            case "Visitor_Register":
                return visitorRegister(p);
            case "Get_VisitorPass_By_UserId":
                return passes(p);
            case "Contact_Insert":
                return contact(p);
            default:
                String[] arrays = LISTS.get(name);
                if (arrays == null) {
                    return null;
                }
                JSONObject r = new JSONObject();
                for (String a : arrays) {
                    r.put(a, data.getJSONArray(a));
                }
                return r;
        }
    }

    // Accounts

    private JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject u = find("Users", "Email_Id", v(p, "EmailId").trim());
        JSONArray profile = new JSONArray();
        String status = "Success", userStatus;
        if (u == null || !u.getString("Password").equals(v(p, "Password"))) {
            status = "Fail";
            userStatus = "Fail";
        } else if (u.getString("Disabled").equals("Y")) {
            status = "Fail";
            userStatus = "Disabled";
        } else {
            userStatus = signIn(u, p);
            profile.put(pick(u, "User_Id", "Email_Id", "Profile_Image", "Name", "User_Type", "Mobile_No")
                    .put("Member_Type", memberType(u.getString("Member_Type_Id"))));
        }
        return new JSONObject().put("User_Login", new JSONArray().put(obj("Status", status, "UserStatus", userStatus)))
                .put("User_Profile", profile);
    }

    private JSONObject socialLogin(Map<String, String> p) throws JSONException {
        JSONObject u = find("Users", "Email_Id", v(p, "EmailId").trim());
        if (u == null) {
            u = newUser(p);
            u.put("Verified", "Y");
            data.getJSONArray("Users").put(u);
        }
        JSONArray detail = new JSONArray();
        String status = "Success", userStatus;
        if (u.getString("Disabled").equals("Y")) {
            status = "Fail";
            userStatus = "Disabled";
        } else {
            userStatus = signIn(u, p);
            detail.put(pick(u, "User_Id", "Email_Id", "Profile_Image", "Name", "User_Type", "Name_Of_Company", "Designation", "Dealing_In")
                    .put("Mobile_No", or0(u.getString("Mobile_No"))).put("Member_Type_Id", or0(u.getString("Member_Type_Id"))));
        }
        return new JSONObject().put("Fb_Or_Google_Login", new JSONArray().put(obj("Status", status, "UserStatus", userStatus)))
                .put("User_Profile_Detail", detail);
    }

    /** A verified user is signed in on the request's device token ("Success"); any other gets a new OTP ("OTP"). */
    private String signIn(JSONObject u, Map<String, String> p) throws JSONException {
        if (u.getString("Verified").equals("Y")) {
            u.put("Token", v(p, "Tokan"));
            return "Success";
        }
        sendOtp(u);
        return "OTP";
    }

    private JSONObject signUp(Map<String, String> p) throws JSONException {
        if (find("Users", "Email_Id", v(p, "EmailId").trim()) != null) {
            return status("User_SignUp", "User Already Exits");
        }
        JSONObject u = newUser(p);
        data.getJSONArray("Users").put(u);
        sendOtp(u);
        return status("User_SignUp", "Success");
    }

    private JSONObject newUser(Map<String, String> p) throws JSONException {
        String id = nextId("Users", "User_Id");
        return obj("User_Id", id, "Name", v(p, "Name"), "Email_Id", v(p, "EmailId").trim(), "Password", v(p, "Password"),
                "Mobile_No", v(p, "Mobile_No"), "Gender", v(p, "Gender"), "City_Id", v(p, "CityId"),
                "Birth_Of_Date", dob(v(p, "DateOfBirth")), "Profile_Image", image(v(p, "ImagePath"), "user" + id),
                "Name_Of_Company", v(p, "NameOfCompany"), "Designation", v(p, "Designation"), "Dealing_In", v(p, "DealingIn"),
                "Member_Type_Id", v(p, "MemberTypeId"), "Address", v(p, "Address"), "User_Type", "no",
                "Account_Type", v(p, "Account_Type"), "Verified", "N", "Disabled", "N", "Stole_No", "", "Otp", "",
                "Token", v(p, "Tokan"), "Premium_Request", "N");
    }

    private void sendOtp(JSONObject u) throws JSONException {
        String otp = String.format("%04d", random.nextInt(10000));
        u.put("Otp", otp);
        say("SMS to " + u.getString("Mobile_No") + ": your OTP is " + otp);
        say("E-mail to " + u.getString("Email_Id") + ": your OTP is " + otp);
    }

    private JSONObject verifyOtp(Map<String, String> p) throws JSONException {
        JSONArray users = data.getJSONArray("Users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("Mobile_No").equals(v(p, "MobileNo")) && !u.getString("Otp").isEmpty()
                    && u.getString("Otp").equals(v(p, "Otp"))) {
                u.put("Verified", "Y").put("Otp", "");
                return status("Verify_Account_Otp", "Success")
                        .put("User_Profile_Detail", new JSONArray().put(pick(u, "Account_Type")));
            }
        }
        return status("Verify_Account_Otp", "Fail").put("User_Profile_Detail", new JSONArray());
    }

    private JSONObject resendOtp(Map<String, String> p) throws JSONException {
        JSONArray users = data.getJSONArray("Users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("Mobile_No").equals(v(p, "MobileNo")) && u.getString("Verified").equals("N")) {
                sendOtp(u);
                return status("Resend_OTP", "Success");
            }
        }
        return status("Resend_OTP", "Fail");
    }

    private JSONObject forgotPassword(Map<String, String> p) throws JSONException {
        JSONObject u = find("Users", "Email_Id", v(p, "EmailId").trim());
        if (u == null) {
            return status("Forgot_Password", "Fail");
        }
        say("E-mail to " + u.getString("Email_Id") + ": your password is " + u.getString("Password"));
        return status("Forgot_Password", "Success");
    }

    private JSONObject changePassword(Map<String, String> p) throws JSONException {
        JSONObject u = find("Users", "User_Id", v(p, "UserId"));
        String status = "Fail", text;
        if (u == null || v(p, "NewPassword").isEmpty()) {
            text = "Unable To Change Password.";
        } else if (!u.getString("Password").equals(v(p, "OldPassword"))) {
            text = "Incorrect Current Password.";
        } else {
            u.put("Password", v(p, "NewPassword"));
            status = "Success";
            text = "Password Updated Successfully.";
        }
        return reply("Change_Password", new JSONArray().put(obj("Status", status, "Change_Password_Status", text)));
    }

    private JSONObject profile(Map<String, String> p) throws JSONException {
        JSONObject u = find("Users", "User_Id", v(p, "UserId"));
        JSONArray a = new JSONArray();
        if (u != null) {
            a.put(pick(u, "Name", "Mobile_No", "Gender", "City_Id", "Birth_Of_Date", "Profile_Image", "Name_Of_Company",
                    "Designation", "Dealing_In", "Member_Type_Id", "Address"));
        }
        return reply("User_Profile_Detail", a);
    }

    private JSONObject updateProfile(Map<String, String> p) throws JSONException {
        JSONObject u = find("Users", "User_Id", v(p, "UserId"));
        JSONArray detail = new JSONArray();
        String status = "Success", userStatus = "Success";
        if (u == null) {
            status = "Fail";
            userStatus = "Fail";
        } else if (u.getString("Disabled").equals("Y")) {
            status = "Fail";
            userStatus = "Disabled";
        } else {
            // UserType (always "No") and Account_Type (empty) are not taken from this request.
            u.put("Name", v(p, "Name")).put("Gender", v(p, "Gender")).put("City_Id", v(p, "CityId"))
                    .put("Birth_Of_Date", dob(v(p, "DateOfBirth"))).put("Name_Of_Company", v(p, "NameOfCompany"))
                    .put("Member_Type_Id", v(p, "MemberTypeId")).put("Dealing_In", v(p, "DealingIn"))
                    .put("Designation", v(p, "Designation")).put("Address", v(p, "Address")).put("Token", v(p, "Tokan"));
            if (!v(p, "ImagePath").isEmpty()) {
                u.put("Profile_Image", image(v(p, "ImagePath"), "user" + u.getString("User_Id")));
            }
            if (!u.getString("Mobile_No").equals(v(p, "Mobile_No"))) {
                u.put("Mobile_No", v(p, "Mobile_No")).put("Verified", "N");
                sendOtp(u);
                userStatus = "OTP";
            }
            detail.put(pick(u, "Name", "Profile_Image", "Email_Id"));
        }
        return new JSONObject().put("Update_User_Profile", new JSONArray().put(obj("Status", status, "UserStatus", userStatus)))
                .put("User_Profile_Detail", detail);
    }

    private JSONObject logout(Map<String, String> p) throws JSONException {
        JSONObject u = find("Users", "User_Id", v(p, "UserId"));
        if (u == null) {
            return status("Logout_Array", "Fail");
        }
        u.put("Token", "");
        return status("Logout_Array", "Success");
    }

    private JSONObject goPremium(Map<String, String> p) throws JSONException {
        JSONObject u = find("Users", "User_Id", v(p, "UserId"));
        if (u == null) {
            return status("Go_Premium_Request_Send", "Fail");
        }
        if (u.getString("Premium_Request").equals("Y")) {
            return status("Go_Premium_Request_Send", "User Already Exits");
        }
        u.put("Premium_Request", "Y");
        say("E-mail to the organisers: premium request from " + u.getString("Name") + " <" + u.getString("Email_Id") + ">");
        return status("Go_Premium_Request_Send", "Success");
    }

    // Members and participants

    private JSONObject members() throws JSONException {
        JSONObject r = new JSONObject();
        for (String[] m : MEMBER_ARRAYS) {
            r.put(m[1], new JSONArray());
        }
        r.put("Other_Array", new JSONArray());
        JSONArray all = data.getJSONArray("Members");
        for (int i = 0; i < all.length(); i++) {
            String array = "Other_Array";
            for (String[] m : MEMBER_ARRAYS) {
                if (m[0].equalsIgnoreCase(all.getJSONObject(i).getString("Member_Type"))) {
                    array = m[1];
                }
            }
            r.getJSONArray(array).put(all.getJSONObject(i));
        }
        return r;
    }

    private JSONObject participants() throws JSONException {
        JSONArray users = data.getJSONArray("Users"), a = new JSONArray();
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (!u.getString("Stole_No").isEmpty() && u.getString("Disabled").equals("N")) {
                a.put(pick(u, "User_Id", "Name", "Profile_Image", "Email_Id", "Mobile_No", "Name_Of_Company", "Stole_No", "Dealing_In"));
            }
        }
        return reply("Participation_User", a);
    }

    // Market

    private JSONObject allProducts() throws JSONException {
        JSONArray cats = data.getJSONArray("Category_Array"), a = new JSONArray();
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i);
            a.put(obj("Category_Id", c.getString("CategoryId"), "CategoryTitle", c.getString("CategoryTitle"))
                    .put("Product_Array", products("CategoryId", c.getString("CategoryId"))));
        }
        return reply("Category_Array", a);
    }

    private JSONArray products(String key, String value) throws JSONException {
        JSONArray all = data.getJSONArray("Products"), a = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject pr = all.getJSONObject(i);
            if (pr.getString(key).equals(value)) {
                a.put(pick(pr, "ProductId", "ProductTitle").put("UserCompanyName", company(pr)).put("ImagePath", pr.getString("ImagePath")));
            }
        }
        return a;
    }

    private String company(JSONObject product) throws JSONException {
        JSONObject owner = find("Users", "User_Id", product.getString("UserId"));
        return owner == null ? "" : owner.getString("Name_Of_Company");
    }

    private JSONObject product(Map<String, String> p) throws JSONException {
        JSONObject pr = find("Products", "ProductId", v(p, "ProductId"));
        JSONArray a = new JSONArray();
        if (pr != null) {
            a.put(pick(pr, "ProductId", "ProductTitle").put("UserCompanyName", company(pr))
                    .put("ImagePath", pr.getString("ImagePath")).put("Description", pr.getString("Description"))
                    .put("Specification", pr.getString("Specification")).put("UserId", pr.getString("UserId"))
                    .put("CategoryId", pr.getString("CategoryId")));
        }
        return reply("Product_Array", a);
    }

    private JSONObject addProduct(Map<String, String> p) throws JSONException {
        if (find("Users", "User_Id", v(p, "UserId")) == null || find("Category_Array", "CategoryId", v(p, "CategoryId")) == null
                || v(p, "ProductTitle").isEmpty()) {
            return status("User_Product_Add", "Fail");
        }
        String id = nextId("Products", "ProductId");
        data.getJSONArray("Products").put(obj("ProductId", id, "UserId", v(p, "UserId"), "CategoryId", v(p, "CategoryId"),
                "ProductTitle", v(p, "ProductTitle"), "ImagePath", image(v(p, "ImagePath"), "product" + id),
                "Description", v(p, "Description"), "Specification", v(p, "Specification")));
        return status("User_Product_Add", "Success");
    }

    private JSONObject updateProduct(Map<String, String> p) throws JSONException {
        JSONObject pr = find("Products", "ProductId", v(p, "ProductId"));
        if (pr == null || !pr.getString("UserId").equals(v(p, "UserId"))) {
            return status("User_Product_Update", "Fail");
        }
        pr.put("ProductTitle", v(p, "ProductTitle")).put("Description", v(p, "Description")).put("Specification", v(p, "Specification"));
        if (find("Category_Array", "CategoryId", v(p, "CategoryId")) != null) {
            pr.put("CategoryId", v(p, "CategoryId"));
        }
        if (!v(p, "ImagePath").isEmpty()) {
            pr.put("ImagePath", image(v(p, "ImagePath"), "product" + pr.getString("ProductId")));
        }
        return status("User_Product_Update", "Success");
    }

    private JSONObject deleteProduct(Map<String, String> p) throws JSONException {
        JSONObject pr = find("Products", "ProductId", v(p, "ProductId"));
        if (pr == null || !pr.getString("UserId").equals(v(p, "UserId"))) {
            return status("User_Product_Delete", "Fail");
        }
        remove("Products", pr);
        JSONArray wish = data.getJSONArray("Wish_List");
        for (int i = wish.length() - 1; i >= 0; i--) {
            if (wish.getJSONObject(i).getString("ProductId").equals(pr.getString("ProductId"))) {
                wish.remove(i);
            }
        }
        return status("User_Product_Delete", "Success");
    }

    private JSONObject wish(String userId, String productId) throws JSONException {
        JSONArray wish = data.getJSONArray("Wish_List");
        for (int i = 0; i < wish.length(); i++) {
            JSONObject w = wish.getJSONObject(i);
            if (w.getString("UserId").equals(userId) && w.getString("ProductId").equals(productId)) {
                return w;
            }
        }
        return null;
    }

    private JSONObject addWish(Map<String, String> p) throws JSONException {
        if (find("Products", "ProductId", v(p, "ProductId")) == null || find("Users", "User_Id", v(p, "UserId")) == null) {
            return status("Product_Add_WishList", "Fail");
        }
        if (wish(v(p, "UserId"), v(p, "ProductId")) != null) {
            return status("Product_Add_WishList", "Product Already Add To WishList");
        }
        data.getJSONArray("Wish_List").put(obj("UserId", v(p, "UserId"), "ProductId", v(p, "ProductId")));
        return status("Product_Add_WishList", "Success");
    }

    private JSONObject wishList(Map<String, String> p) throws JSONException {
        JSONArray wish = data.getJSONArray("Wish_List"), a = new JSONArray();
        for (int i = 0; i < wish.length(); i++) {
            JSONObject pr = find("Products", "ProductId", wish.getJSONObject(i).getString("ProductId"));
            if (wish.getJSONObject(i).getString("UserId").equals(v(p, "UserId")) && pr != null) {
                a.put(pick(pr, "ProductId", "ProductTitle").put("CompanyName", company(pr)).put("ImagePath", pr.getString("ImagePath")));
            }
        }
        return reply("User_WishList_Product_Array", a);
    }

    private JSONObject deleteWish(Map<String, String> p) throws JSONException {
        JSONObject w = wish(v(p, "UserId"), v(p, "ProductId"));
        if (w == null) {
            return status("Delete_Wish_List_Product", "Fail");
        }
        remove("Wish_List", w);
        return status("Delete_Wish_List_Product", "Success");
    }

    // Enquiries and registrations

    private JSONObject productInquiry(Map<String, String> p) throws JSONException {
        JSONObject pr = find("Products", "ProductId", v(p, "ProductId")), u = find("Users", "User_Id", v(p, "UserId"));
        JSONObject owner = pr == null ? null : find("Users", "User_Id", pr.getString("UserId"));
        if (pr == null || u == null || owner == null) {
            return status("Product_Inquiry_Send", "Fail");
        }
        data.getJSONArray("Product_Inquiries").put(obj("ProductId", v(p, "ProductId"), "UserId", v(p, "UserId")));
        say("E-mail to " + owner.getString("Email_Id") + ": enquiry about \"" + pr.getString("ProductTitle") + "\" from " + who(u));
        return status("Product_Inquiry_Send", "Success");
    }

    private JSONObject memberInquiry(Map<String, String> p) throws JSONException {
        JSONObject m = find("Members", "Id", v(p, "MemberId")), u = find("Users", "User_Id", v(p, "UserId"));
        if (m == null || u == null) {
            return status("Member_Contact_Inquiry_Send", "Fail");
        }
        data.getJSONArray("Member_Inquiries").put(obj("MemberId", v(p, "MemberId"), "UserId", v(p, "UserId")));
        say("E-mail to " + m.getString("EmailId") + ": please contact " + who(u));
        return status("Member_Contact_Inquiry_Send", "Success");
    }

    private JSONObject userInquiry(Map<String, String> p) throws JSONException {
        boolean appointment = v(p, "InquiryType").equalsIgnoreCase("Appointment");
        String name = appointment ? "User_Book_Appointment_Inquiry_Send" : "User_Contact_Inquiry_Send";
        JSONObject to = find("Users", "User_Id", v(p, "ParticipationUserId")), u = find("Users", "User_Id", v(p, "LoginUserId"));
        if (to == null || to.getString("Stole_No").isEmpty() || u == null) {
            return status(name, "Fail");
        }
        JSONArray all = data.getJSONArray("User_Inquiries");
        if (appointment) {
            if (v(p, "AppointmentDate").isEmpty() || v(p, "AppointmentTime").isEmpty()) {
                return status(name, "Fail");
            }
            for (int i = 0; i < all.length(); i++) {
                JSONObject q = all.getJSONObject(i);
                if (q.getString("InquiryType").equals("Appointment") && q.getString("ParticipationUserId").equals(v(p, "ParticipationUserId"))
                        && q.getString("AppointmentDate").equals(v(p, "AppointmentDate")) && q.getString("AppointmentTime").equals(v(p, "AppointmentTime"))) {
                    return status(name, "Fail");
                }
            }
        }
        all.put(obj("LoginUserId", v(p, "LoginUserId"), "ParticipationUserId", v(p, "ParticipationUserId"),
                "InquiryType", appointment ? "Appointment" : "Contact", "AppointmentDate", v(p, "AppointmentDate"),
                "AppointmentTime", v(p, "AppointmentTime")));
        say("E-mail to " + to.getString("Email_Id") + ": " + (appointment ? "appointment on " + v(p, "AppointmentDate")
                + " at " + v(p, "AppointmentTime") + " booked by " : "please contact ") + who(u));
        return status(name, "Success");
    }

    private JSONObject participationRegister(Map<String, String> p) throws JSONException {
        if (find("Participations", "EmailId", v(p, "EmailId").trim()) != null) {
            return status("Participation_Register", "Participation Already Exists");
        }
        data.getJSONArray("Participations").put(obj("Name", v(p, "Name"), "CompanyName", v(p, "CompanyName"),
                "EmailId", v(p, "EmailId").trim(), "MobileNo", v(p, "MobileNo"), "Address", v(p, "Address"),
                "CityId", v(p, "CityId"), "Message", v(p, "Message")));
        say("E-mail to " + v(p, "EmailId").trim() + ": your participation request for " + v(p, "CompanyName") + " is received");
        return status("Participation_Register", "Success");
    }

    private JSONObject visitorRegister(Map<String, String> p) throws JSONException {
        if (find("Visitors", "EmailId", v(p, "EmailId").trim()) != null) {
            return status("Visitor_Register", "User Already Exists");
        }
        String pass = String.format("V%04d", data.getJSONArray("Visitors").length() + 1);
        data.getJSONArray("Visitors").put(obj("Name", v(p, "Name"), "Address", v(p, "Address"), "Area", v(p, "Area"),
                "CityId", v(p, "CityId"), "CompanyName", v(p, "CompanyName"), "MobileNo", v(p, "MobileNo"),
                "EmailId", v(p, "EmailId").trim(), "LoginUserId", v(p, "LoginUserId"), "PassNumber", pass));
        say("E-mail to " + v(p, "EmailId").trim() + ": your visitor pass is " + pass);
        return status("Visitor_Register", "Success");
    }

    private JSONObject passes(Map<String, String> p) throws JSONException {
        JSONArray all = data.getJSONArray("Visitors"), a = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject vis = all.getJSONObject(i);
            if (vis.getString("LoginUserId").equals(v(p, "LoginUserId"))) {
                String pass = vis.getString("PassNumber");
                a.put(obj("PassNumber", pass, "PdfPath", "Files/Passes/" + pass + ".pdf"));
            }
        }
        return reply("VisitorPassByUserId", a);
    }

    private JSONObject contact(Map<String, String> p) throws JSONException {
        data.getJSONArray("Contacts").put(obj("Name", v(p, "Name"), "Email", v(p, "Email"), "MobileNo", v(p, "MobileNo"),
                "Message", v(p, "Message")));
        say("E-mail to the organisers: " + v(p, "Name") + " <" + v(p, "Email") + ">, " + v(p, "MobileNo") + ": " + v(p, "Message"));
        return status("Contact_Insert", "Success");
    }

    // ---------------------------------------------------------------- helpers

    private static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s;
    }

    private static String or0(String s) {
        return s.isEmpty() ? "0" : s;
    }

    private static String who(JSONObject u) throws JSONException {
        return u.getString("Name") + " <" + u.getString("Email_Id") + ">, " + u.getString("Mobile_No");
    }

    /** Request dates are MM-dd-yyyy; profiles are stored and sent as dd-MM-yyyy. */
    private static String dob(String s) {
        return s.matches("\\d\\d-\\d\\d-\\d{4}") ? s.substring(3, 6) + s.substring(0, 3) + s.substring(6) : "";
    }

    private String memberType(String id) throws JSONException {
        JSONObject t = find("Member_Type", "Id", id);
        return t == null ? "" : t.getString("Member_Type");
    }

    /** Keeps an uploaded Base64 image in memory and gives its path; a URL (Facebook picture) is kept as it is. */
    private String image(String value, String name) {
        if (value.isEmpty() || value.startsWith("http")) {
            return value;
        }
        try {
            String path = "Files/Uploads/" + name + "-" + (uploads.size() + 1) + ".jpg";
            uploads.put("/" + path, Base64.getMimeDecoder().decode(value));
            return path;
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public JSONObject find(String array, String key, String value) throws JSONException {
        JSONArray a = data.getJSONArray(array);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getString(key).equalsIgnoreCase(value)) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    private void remove(String array, JSONObject o) throws JSONException {
        JSONArray a = data.getJSONArray(array);
        for (int i = 0; i < a.length(); i++) {
            if (a.get(i) == o) {
                a.remove(i);
                return;
            }
        }
    }

    private String nextId(String array, String key) throws JSONException {
        JSONArray a = data.getJSONArray(array);
        int max = 0;
        for (int i = 0; i < a.length(); i++) {
            max = Math.max(max, Integer.parseInt(a.getJSONObject(i).getString(key)));
        }
        return String.valueOf(max + 1);
    }

    private static JSONObject obj(String... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put(kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, src.getString(k));
        }
        return o;
    }

    private static JSONObject reply(String name, JSONArray a) throws JSONException {
        return new JSONObject().put(name, a);
    }

    private static JSONObject status(String name, String status) throws JSONException {
        return reply(name, new JSONArray().put(obj("Status", status)));
    }

    /** A one-page PDF showing the given lines. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 72 760 Td");
        for (String l : lines) {
            text.append(" (").append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj 0 -26 Td");
        }
        text.append(" ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
