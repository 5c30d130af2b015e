/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. The store keeps in memory what the backend is given, so later calls read it back: doctors,
 * the verification codes it issued, hospitals, published app versions, and named tables other parts may use.
 * Every method is synchronized on the store; change a Doctor's or Hospital's fields only inside
 * synchronized (store) { ... }.
 */
package standin;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {

    /** A registered doctor. stateType "1": profile complete; "2": the basic information is still missing. */
    public static final class Doctor {
        public final String id;
        public String phone;
        private String passwordSalt;
        private String passwordHash;
        /** the token of the last login, "" before any */
        public String token = "";
        public String stateType = "2";
        /** certification state: 0 none (or waiting for review once paperworkUrl is set), 1 verified, 2 refused */
        public int start;
        public String name = "";
        public String hospital = "";
        public String hospitalId = "";
        public String department = "";
        public String departmentId = "";
        public String title = "";
        public String city = "";
        public String departmentTel = "";
        public String workTime = "";
        public String skill = "";
        public String headimg = "";
        public String httpUrl = "";
        public String paperworkUrl = "";
        /** paperwork type */
        public String workUrlType = "";
        /** the doctor's number (assistant code) */
        public final String doctorNum;
        public String doctorNumUrl = "";
        /** price */
        public String needMoney = "";
        /** IM account of this doctor */
        public final String voipAccount;
        public final String voipPwd;
        public final String subAccountSid;
        public final String subToken;

        Doctor(String id, String doctorNum, String voipAccount, String voipPwd, String subAccountSid, String subToken) {
            this.id = id;
            this.doctorNum = doctorNum;
            this.voipAccount = voipAccount;
            this.voipPwd = voipPwd;
            this.subAccountSid = subAccountSid;
            this.subToken = subToken;
        }

        public boolean checkPassword(String password) {
            return passwordHash != null && password != null && passwordHash.equals(hash(passwordSalt, password));
        }
    }

    /** A hospital: of a city known by id (cityId), or entered by hand under a city name (cityId null). */
    public static final class Hospital {
        public final String id;
        public final String name;
        public Integer cityId;
        public String cityName;

        Hospital(String id, String name, Integer cityId, String cityName) {
            this.id = id;
            this.name = name;
            this.cityId = cityId;
            this.cityName = cityName;
        }
    }

    /** A published app version with its package file. forced: the app must update. */
    public static final class Version {
        public final int versionCode;
        public final String versionName;
        public final String message;
        public final boolean forced;
        public final String fileName;
        private final byte[] data;

        Version(int versionCode, String versionName, String message, boolean forced, String fileName, byte[] data) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.message = message;
            this.forced = forced;
            this.fileName = fileName;
            this.data = data;
        }

        public byte[] data() {
            return data.clone();
        }

        public int size() {
            return data.length;
        }
    }

    /** Results of checkCode. */
    public static final int CODE_OK = 0;
    public static final int CODE_WRONG = 1;
    public static final int CODE_EXPIRED = 2;

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<String, Doctor> doctors = new LinkedHashMap<String, Doctor>();
    /** phone → {code, expiry time in ms} */
    private final Map<String, Object[]> codes = new HashMap<String, Object[]>();
    private final Map<String, Hospital> hospitals = new LinkedHashMap<String, Hospital>();
    /** city name (as the app sends it) → city id, learned or given */
    private final Map<String, Integer> cityIds = new HashMap<String, Integer>();
    private final List<Version> versions = new ArrayList<Version>();
    private final Map<String, Map<String, JSONObject>> tables = new HashMap<String, Map<String, JSONObject>>();

    /** A new id, unique in this store. */
    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    // ---------------------------------------------------------------- doctors

    /** Registers a doctor (stateType "2") with IM credentials of its own. */
    public synchronized Doctor addDoctor(String phone, String password) {
        String id = nextId();
        Doctor d = new Doctor(id, String.valueOf(100000 + Long.parseLong(id) % 900000),
                String.format("8%013d", Long.parseLong(id)), randomText(8), randomHex(32), randomHex(32));
        d.phone = phone;
        setPassword(d, password);
        doctors.put(id, d);
        return d;
    }

    public synchronized void setPassword(Doctor d, String password) {
        d.passwordSalt = randomHex(16);
        d.passwordHash = hash(d.passwordSalt, password);
    }

    /** Gives the doctor a new login token and returns it. */
    public synchronized String newToken(Doctor d) {
        d.token = randomHex(32);
        return d.token;
    }

    public synchronized Doctor doctorById(String id) {
        return id == null ? null : doctors.get(id);
    }

    public synchronized Doctor doctorByPhone(String phone) {
        for (Doctor d : doctors.values()) {
            if (d.phone != null && d.phone.equals(phone)) {
                return d;
            }
        }
        return null;
    }

    public synchronized Doctor doctorByToken(String token) {
        if (token == null || token.length() == 0) {
            return null;
        }
        for (Doctor d : doctors.values()) {
            if (token.equals(d.token)) {
                return d;
            }
        }
        return null;
    }

    public synchronized Doctor doctorByVoip(String voipAccount) {
        for (Doctor d : doctors.values()) {
            if (d.voipAccount.equals(voipAccount)) {
                return d;
            }
        }
        return null;
    }

    public synchronized List<Doctor> doctors() {
        return new ArrayList<Doctor>(doctors.values());
    }

    // ---------------------------------------------------------------- verification codes

    /** Issues a random 6-digit code for the phone, valid for validMillis; replaces any earlier one. */
    public synchronized String issueCode(String phone, long validMillis) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone, new Object[]{code, System.currentTimeMillis() + validMillis});
        return code;
    }

    /** The code last issued for the phone and not yet used, or null. */
    public synchronized String issuedCode(String phone) {
        Object[] c = codes.get(phone);
        return c == null ? null : (String) c[0];
    }

    /** CODE_OK (and the code is used up), CODE_WRONG or CODE_EXPIRED. */
    public synchronized int checkCode(String phone, String code) {
        Object[] c = codes.get(phone);
        if (c == null || code == null || !c[0].equals(code)) {
            return CODE_WRONG;
        }
        if ((Long) c[1] < System.currentTimeMillis()) {
            codes.remove(phone);
            return CODE_EXPIRED;
        }
        codes.remove(phone);
        return CODE_OK;
    }

    // ---------------------------------------------------------------- hospitals

    /** Adds a hospital of a city; cityName (province + city, as the app sends it) may be null. */
    public synchronized Hospital addHospital(int cityId, String cityName, String name) {
        Hospital h = new Hospital(nextId(), name, cityId, cityName);
        hospitals.put(h.id, h);
        if (cityName != null && cityName.length() > 0) {
            linkCity(cityId, cityName);
        }
        return h;
    }

    public synchronized Hospital hospitalById(String id) {
        return id == null ? null : hospitals.get(id);
    }

    /** The hospital a doctor entered by hand under a city name: the one already known, else a new one. */
    public synchronized Hospital hospitalByHand(String cityName, String name) {
        for (Hospital h : hospitals.values()) {
            if (h.name.equals(name) && cityName != null && cityName.equals(h.cityName)) {
                return h;
            }
        }
        Hospital h = new Hospital(nextId(), name, cityIds.get(cityName), cityName);
        hospitals.put(h.id, h);
        return h;
    }

    /** Records that the app's city name belongs to the city id, so hand-entered hospitals of it list there. */
    public synchronized void linkCity(int cityId, String cityName) {
        cityIds.put(cityName, cityId);
        for (Hospital h : hospitals.values()) {
            if (h.cityId == null && cityName.equals(h.cityName)) {
                h.cityId = cityId;
            }
        }
    }

    public synchronized List<Hospital> hospitalsOfCity(int cityId) {
        List<Hospital> list = new ArrayList<Hospital>();
        for (Hospital h : hospitals.values()) {
            if (h.cityId != null && h.cityId == cityId) {
                list.add(h);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- app versions

    /** Publishes a version whose package is served at <getNet()>/download/<fileName>. */
    public synchronized Version publishVersion(int versionCode, String versionName, String message, boolean forced,
                                               String fileName, byte[] data) {
        if (fileName == null || !fileName.matches("[A-Za-z0-9._-]+")) {
            throw new IllegalArgumentException("file name: " + fileName);
        }
        Version v = new Version(versionCode, versionName, message, forced, fileName, data.clone());
        versions.add(v);
        return v;
    }

    /** The published version with the highest versionCode, or null. */
    public synchronized Version latestVersion() {
        Version latest = null;
        for (Version v : versions) {
            if (latest == null || v.versionCode > latest.versionCode) {
                latest = v;
            }
        }
        return latest;
    }

    public synchronized Version versionByFile(String fileName) {
        for (int i = versions.size() - 1; i >= 0; i--) {
            if (versions.get(i).fileName.equals(fileName)) {
                return versions.get(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- named tables

    /**
     * A named table of records (id → JSON), for the parts of the backend that need one; created on first use.
     * The map is synchronized; iterate it inside synchronized (map) { ... }.
     */
    public synchronized Map<String, JSONObject> table(String name) {
        Map<String, JSONObject> t = tables.get(name);
        if (t == null) {
            t = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
            tables.put(name, t);
        }
        return t;
    }

    // ---------------------------------------------------------------- helpers

    static String randomHex(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return sb.toString();
    }

    static String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest((salt + ":" + password).getBytes(UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
