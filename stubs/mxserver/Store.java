// Stand-in for the app's backend (mxServer): its in-memory state. The seed (seed.json beside this
// file, on the class path as /mxserver/seed.json) fills it; reset() puts it back to the seed. Every
// field is public so that tests can read and set it; lock the store (synchronized (store)) while
// changing it, as the request handlers do.
package mxserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Store {

    public static class Settings {
        /** The APIKey that ws/patient/userToken accepts. */
        public String apiKey;
        /** The highest outdated app version code (ws/patient/ANDROID/outdatedAppVersion). */
        public int outdatedAppVersion;
        /** Requests whose appVersion header is below this get HTTP 400. */
        public int minimumAppVersion;
    }

    public static class Test {
        public int mappingID;
        public int investigationID;
        public String name;
        public String description;
        public BigDecimal rate;
        public String department;
    }

    public static class Facility {
        public String facilityGUID;
        public String facilityName;
        public String displayName;
        public String facilityState;
        public String facilityCity;
        public String facilityStreet;
        public String facilityAddress;
        public String facilityPincode;
        public String facilityContactNo;
        public double locationLatitude;
        public double locationLongitude;
        /** 0 means pick-up in the facility's own city only. */
        public int samplePickupRangeKM;
        public int minimumPickupTime;
        public String cashPaymentMode;
        public String payTMPaymentMode;
        /** "#RRGGBB" of the facility's logo, or null for a facility without a logo. */
        public String logoColor;
        public BigDecimal collectionRate;
        public String collectionStartTime;
        public String collectionEndTime;
        public List<Test> tests = new ArrayList<Test>();
    }

    /** An MRN that a facility holds for a person, with the mobile number registered there. */
    public static class MrnRecord {
        public int facilityMrnMasterID;
        public String facilityGUID;
        public String mrn;
        public String personName;
        public String gender;
        public String registeredMobileNumber;
    }

    /** A diagnostic report (receivedDate "yyyy-MM-dd"). */
    public static class Report {
        public long recordID;
        public String facilityGUID;
        public String mrn;
        public String documentName;
        public String documentType;
        public String receivedDate;
        public String serialTokenNo;
        public List<String> lines = new ArrayList<String>();
        public boolean readStatus;
    }

    /** An OPD sheet (visitDate) or a discharge summary (admissionDate, dischargeDate), dates "yyyy-MM-dd". */
    public static class ClinicalRecord {
        public long recordID;
        public String facilityGUID;
        public String mrn;
        public String visitDate;
        public String admissionDate;
        public String dischargeDate;
        public String opdVistType;
        public String primaryDoctorName;
        public String department;
        public String serialTokenNo;
        public List<String> lines = new ArrayList<String>();
        public boolean readStatus;
    }

    /** The person's profile; dateOfBirth is "yyyy-MM-dd" or "". */
    public static class Profile {
        public String fullName;
        public String gender;
        public String dateOfBirth;
        public Long mobileNumber;
        public Long altMobileNumber;
        public String address;
        public String area;
        public String landmark;
        public String city;
        public String state;
        public String pinCode;
        public String nextKinName;
        public String nextKinContactNumber;
    }

    /** A facility the user linked, confirmed by OTP; mrn "0" means MRN pending. */
    public static class Link {
        public int userFacilityLinkID;
        public String facilityGUID;
        public String mrn;
        public String mobileNumber;
        public String status;
        public String updatedTime;
    }

    public static class User {
        public String loginID;
        public String loginSource;
        /** null until the user saves a profile (first sign-in). */
        public Profile profile;
        public List<Link> links = new ArrayList<Link>();
        public String preferredFacilityGUID;
        public String firebaseInstanceIDToken;
    }

    public static class LineItem {
        public long txnLineItemID;
        public long txnHeaderID;
        public int lineItemID;
        public String lineItemName;
        public String lineItemType;
        public BigDecimal lineItemAmount;
        public int lineItemRefID;
    }

    public static class Pickup {
        public long samplePickupLocationID;
        public long txnHeaderID;
        public String patientName;
        public String gender;
        public String dateOfBirth;
        public String preferredPickupTime;
        public String address;
        public String area;
        public String landmark;
        public String city;
        public String state;
        public String pincode;
    }

    /** A diagnostic order; txnDate and updatedTime are "dd-MM-yyyy HH:mm:ss". */
    public static class Order {
        public long txnHeaderID;
        public String loginID;
        public String loginSource;
        public String mrn;
        public String registeredMobileNumber;
        public String txnDate;
        public String txnHeaderType;
        public String status;
        public String facilityGUID;
        public BigDecimal totalAmount;
        public String requestingDoctorName;
        public long serialNumber;
        public String serialNumberToken;
        public String paymentMode;
        public String patientName;
        public String updatedTime;
        public List<LineItem> lineItems = new ArrayList<LineItem>();
        public Pickup pickup;
        /** The payment result the app posted (MxServerPaymentTxnResponse), or null. */
        public JsonObject payment;
    }

    /** One SMS the server sent. */
    public static class Sms {
        public String mobileNumber;
        public String otp;
        public String text;
        public String time;
    }

    /** An MRN link waiting for its OTP (manual link). */
    public static class PendingLink {
        public String facilityGUID;
        public String mrn;
        public String mobileNumber;
    }

    public static class ActivityLog {
        public long userActivityLogsID;
        public String loginID;
        public String loginSource;
        public String mobileNo;
        public String activityType;
        public String appVersionName;
        public String updatedTime;
    }

    public static class Help {
        public String title;
        public List<HelpSection> sections = new ArrayList<HelpSection>();
    }

    public static class HelpSection {
        public String heading;
        public String text;
    }

    public static class Contact {
        public String organisation;
        public String email;
        public String phone;
        public String hours;
    }

    /** The shape of seed.json. */
    static class Seed {
        Settings settings;
        TreeMap<String, List<String>> places;
        List<Facility> facilities;
        List<MrnRecord> mrnRecords;
        List<Report> reports;
        List<ClinicalRecord> opdSheets;
        List<ClinicalRecord> dischargeSummaries;
        List<User> users;
        List<Order> orders;
        Help help;
        Contact contact;
    }

    public Settings settings;
    /** Every state the server knows, with its cities (profile and pick-up addresses). */
    public Map<String, List<String>> places;
    public List<Facility> facilities;
    public List<MrnRecord> mrnRecords;
    public List<Report> reports;
    public List<ClinicalRecord> opdSheets;
    public List<ClinicalRecord> dischargeSummaries;
    /** Users by loginID. */
    public Map<String, User> users;
    public List<Order> orders;
    public Help help;
    public Contact contact;

    /** Live sessions: userKey to loginID. */
    public Map<String, String> sessions;
    /** The one live OTP of each mobile number. */
    public Map<String, String> liveOtps;
    /** Manual MRN links waiting for their OTP, by loginID. */
    public Map<String, PendingLink> pendingLinks;
    public List<Sms> smsLog;
    public List<ActivityLog> activityLogs;

    public long nextTxnHeaderID;
    public long nextTxnLineItemID;
    public int nextLinkID;
    public long nextActivityLogID;

    public Store() {
        reset();
    }

    /** Puts every field back to the seed and clears sessions, OTPs, SMS and usage logs. */
    public synchronized void reset() {
        Seed seed;
        InputStream in = Store.class.getResourceAsStream("/mxserver/seed.json");
        if (in == null) {
            throw new IllegalStateException("/mxserver/seed.json is not on the class path");
        }
        try {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            seed = new Gson().fromJson(reader, Seed.class);
            reader.close();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /mxserver/seed.json", e);
        }
        settings = seed.settings;
        places = seed.places;
        facilities = seed.facilities;
        mrnRecords = seed.mrnRecords;
        reports = seed.reports;
        opdSheets = seed.opdSheets;
        dischargeSummaries = seed.dischargeSummaries;
        users = new LinkedHashMap<String, User>();
        for (User user : seed.users) {
            users.put(user.loginID, user);
        }
        orders = seed.orders;
        help = seed.help;
        contact = seed.contact;
        sessions = new LinkedHashMap<String, String>();
        liveOtps = new LinkedHashMap<String, String>();
        pendingLinks = new LinkedHashMap<String, PendingLink>();
        smsLog = new ArrayList<Sms>();
        activityLogs = new ArrayList<ActivityLog>();

        nextTxnHeaderID = 1;
        nextTxnLineItemID = 1;
        for (Order order : orders) {
            nextTxnHeaderID = Math.max(nextTxnHeaderID, order.txnHeaderID + 1);
            for (LineItem item : order.lineItems) {
                nextTxnLineItemID = Math.max(nextTxnLineItemID, item.txnLineItemID + 1);
            }
        }
        nextLinkID = 1;
        for (User user : users.values()) {
            for (Link link : user.links) {
                nextLinkID = Math.max(nextLinkID, link.userFacilityLinkID + 1);
            }
        }
        nextActivityLogID = 1;
    }

    public synchronized User user(String loginID) {
        return users.get(loginID);
    }

    public synchronized Facility facility(String facilityGUID) {
        for (Facility facility : facilities) {
            if (facility.facilityGUID.equals(facilityGUID)) {
                return facility;
            }
        }
        return null;
    }

    public synchronized Order order(long txnHeaderID) {
        for (Order order : orders) {
            if (order.txnHeaderID == txnHeaderID) {
                return order;
            }
        }
        return null;
    }

    /** The user's orders, oldest first. */
    public synchronized List<Order> orders(String loginID) {
        List<Order> result = new ArrayList<Order>();
        for (Order order : orders) {
            if (order.loginID.equals(loginID)) {
                result.add(order);
            }
        }
        return result;
    }

    /** The userKey of the user's latest session, or null. */
    public synchronized String userKey(String loginID) {
        String key = null;
        for (Map.Entry<String, String> session : sessions.entrySet()) {
            if (session.getValue().equals(loginID)) {
                key = session.getKey();
            }
        }
        return key;
    }

    /** Ends every session of the user: their next ws/feature request gets HTTP 403. */
    public synchronized void endSessions(String loginID) {
        List<String> keys = new ArrayList<String>();
        for (Map.Entry<String, String> session : sessions.entrySet()) {
            if (session.getValue().equals(loginID)) {
                keys.add(session.getKey());
            }
        }
        for (String key : keys) {
            sessions.remove(key);
        }
    }

    /** The OTP of the latest SMS sent to the mobile number, or null. */
    public synchronized String lastOtp(String mobileNumber) {
        for (int i = smsLog.size() - 1; i >= 0; i--) {
            if (smsLog.get(i).mobileNumber.equals(mobileNumber)) {
                return smsLog.get(i).otp;
            }
        }
        return null;
    }

    /** The activityType of each usage-log entry of the user, in order. */
    public synchronized List<String> activityTypes(String loginID) {
        List<String> result = new ArrayList<String>();
        for (ActivityLog log : activityLogs) {
            if (loginID.equals(log.loginID)) {
                result.add(log.activityType);
            }
        }
        return result;
    }
}
