/*
 * Stand-in for the StorageService server, which cannot be had here: a small working replacement on
 * the JDK's HTTP server and Gson. Its data lives in memory, seeded from a data file
 * (stubs/storage-data.json); every reply is computed from the request and that data, as
 * {"status":"1","msg":"","data":...} or status "0" with a msg that says why.
 *
 * Alone: java storageservice.StorageService <port> <data file>   (see the README)
 */
package storageservice;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StorageService {
    static final String WAITING = "待出库", SHIPPED = "已出库", RETURNED = "已返桶";
    static final String[] COUNTS = {"ReturnQua", "BuyQua", "BillQua", "RentQua", "BadQua", "OtherBrandsQua", "OtherQua", "BorrowQua"};

    /** The data file's shape; orders, debts and passwords change as calls come in. */
    public static class Data {
        public String appID, versionName, downloadUrl;
        public List<Map<String, String>> warehouses;
        public List<User> users;
        public List<Car> cars;
        public Map<String, List<Station>> stations;
        public List<Product> products;
        public List<Order> orders;
        public List<Debt> debts;
    }

    public static class User {
        public String loginName, password, TrueName, UserID, role, PartQua;
        public List<String> warehouses;
    }

    public static class Car {
        public String CarID, CarCode, CarPerson, Phone;
    }

    public static class Station {
        public String id, name;
    }

    public static class Product {
        public String ProductID, ProductName;
    }

    public static class Order {
        public String OutID, CarID, BatchID, WarehouseID, OrderQua, isHurry, isOneCar, Status, OutStatus;
        public Map<String, Integer> products;
        public Integer PartID;
        public boolean opened;
        /** Per product, the counts put in against this slip (ReturnQua, BuyQua, ...). */
        public Map<String, Map<String, Integer>> counts = new LinkedHashMap<>();
        /** The debts this slip's borrows made, taken back on reset. */
        public List<Debt> borrows = new ArrayList<>();
    }

    public static class Debt {
        public String WarehouseID, WSID, ProductID;
        public int Qua;
    }

    static class RackRecord {
        String HouJiaID, OutID, Phone, CreateTime, CarCode, ProductName, CarPerson;
        int ReturnQua;
    }

    static class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    public final Data data;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> residual = new HashMap<>();
    private final List<RackRecord> records = new ArrayList<>();
    private final Gson gson = new Gson();
    private final HttpServer server;

    public StorageService(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
        for (User user : data.users) {
            passwords.put(user.UserID, md5(user.password));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/StorageService/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StorageService service = new StorageService(Integer.parseInt(args[0]), args[1]);
        System.out.println("StorageService on http://127.0.0.1:" + service.getPort() + "/StorageService/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/StorageService/".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parseForm(body));
        }
        JsonObject reply = new JsonObject();
        try {
            Object result;
            synchronized (this) {
                result = call(name, params, body);
            }
            reply.addProperty("status", "1");
            reply.addProperty("msg", "");
            reply.add("data", gson.toJsonTree(result));
        } catch (RuntimeException e) {
            reply.addProperty("status", "0");
            reply.addProperty("msg", e instanceof Refused ? e.getMessage() : "请求有误：" + e);
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object call(String name, Map<String, String> p, String body) {
        switch (name) {
            case "CheckVersionChange":
                if (!data.appID.equals(p.get("appID"))) {
                    throw new Refused("未知的应用：" + p.get("appID"));
                }
                return map("VersionCode", data.versionName, "AndroidDownLoadUrl", data.downloadUrl);
            case "Login":
                return login(p);
            case "SetingPassWord":
                return setPassword(p);
            case "GetWareHouseList":
                return data.warehouses;
            case "InitOutPageData":
                return initOutPage(p.get("warehouseID"));
            case "TackOutProduct":
                return tackOutProduct(p);
            case "TackOut":
                return tackOut(p);
            case "EditCacheQua":
                return editCacheQua(p);
            case "GetReturnBucketInfo": {
                Order order = shippedOrder(p.get("outID"));
                order.opened = true;
                return slip(order);
            }
            case "GetUnfinishReturnBucketInfo": {
                List<Object> slips = new ArrayList<>();
                for (Order order : data.orders) {
                    if (order.opened && SHIPPED.equals(order.OutStatus) && order.WarehouseID.equals(p.get("warehouseID"))) {
                        slips.add(slip(order));
                    }
                }
                return slips;
            }
            case "BucketPutInStorage":
                return putInStorage(strJson(body));
            case "ShowReturnBucketDetaileInfo":
                return detaile(p);
            case "FinishReturnBucket":
                return finish(JsonParser.parseString(body).getAsJsonObject());
            case "ResetReturnBucketRecords":
                return reset(p);
            case "InitViewBorrowBucket":
                return initBorrow(p.get("warehouseID"));
            case "GetBorrowBackBucketInfo":
                return borrowInfo(p.get("warehouseID"), p.get("stationID"));
            case "GiveBackBucket":
                return giveBack(strJson(body));
            case "GetReturnBucketRecord":
                return rackRecord(p.get("HouJiaID"));
            default:
                throw new Refused("未知的接口：" + name);
        }
    }

    private Object login(Map<String, String> p) {
        for (User user : data.users) {
            if (user.loginName.equals(p.get("loginName"))) {
                if (!passwords.get(user.UserID).equalsIgnoreCase(p.get("loginPWD"))) {
                    break;
                }
                if (!user.role.equals(p.get("role"))) {
                    throw new Refused("该账号没有此应用场景的权限！");
                }
                if (!user.warehouses.contains(p.get("warehouseID"))) {
                    throw new Refused("该账号没有此仓库的权限！");
                }
                return map("UserID", user.UserID, "TrueName", user.TrueName, "PartQua", user.PartQua);
            }
        }
        throw new Refused("账号或密码错误！");
    }

    private Object setPassword(Map<String, String> p) {
        String current = passwords.get(p.get("userID"));
        if (current == null || !current.equalsIgnoreCase(p.get("orginalPWD"))) {
            throw new Refused("原密码错误！");
        }
        passwords.put(p.get("userID"), p.get("newPWD").toLowerCase());
        return "";
    }

    private Object initOutPage(String warehouseID) {
        List<Object> rows = new ArrayList<>();
        for (Order order : data.orders) {
            if (order.PartID != null && order.WarehouseID.equals(warehouseID)) {
                rows.addAll(productInfo(order));
            }
        }
        return rows;
    }

    private List<Object> productInfo(Order order) {
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> item : order.products.entrySet()) {
            Integer left = order.PartID == null ? null : residual.get(order.WarehouseID + "|" + order.PartID + "|" + item.getKey());
            rows.add(map("PartID", order.PartID == null ? null : String.valueOf(order.PartID), "CarCode", car(order.CarID).CarCode,
                    "OrderQua", order.OrderQua, "ResidualQua", left == null ? 0 : left, "ProductID", item.getKey(),
                    "ProductName", product(item.getKey()).ProductName, "Qua", item.getValue()));
        }
        return rows;
    }

    private Object tackOutModel(Order order) {
        Car car = car(order.CarID);
        return map("OutID", order.OutID, "CarID", order.CarID, "CarCode", car.CarCode, "OrderQua", order.OrderQua,
                "isHurry", order.isHurry, "isOneCar", order.isOneCar, "Status", order.Status,
                "PartID", order.PartID == null ? null : String.valueOf(order.PartID), "WarehouseID", order.WarehouseID,
                "OutStatus", order.OutStatus == null ? "" : order.OutStatus, "productInfo", productInfo(order), "CarPerson", car.CarPerson);
    }

    private Object tackOutProduct(Map<String, String> p) {
        Order order = findOrder(p.get("outID"));
        if (order == null || !order.CarID.equals(p.get("carID")) || !order.WarehouseID.equals(p.get("warehouseID"))
                || !order.BatchID.equals(p.get("batchID"))) {
            throw new Refused("出库单不存在！");
        }
        if (order.OutStatus != null && !WAITING.equals(order.OutStatus)) {
            return tackOutModel(order);
        }
        int part = slot(p.get("partID"));
        for (Order other : data.orders) {
            if (other != order && Integer.valueOf(part).equals(other.PartID) && other.WarehouseID.equals(order.WarehouseID)) {
                if (WAITING.equals(other.OutStatus)) {
                    throw new Refused("该车位已被占用！");
                }
                other.PartID = null;
            }
        }
        order.PartID = part;
        order.OutStatus = WAITING;
        return tackOutModel(order);
    }

    private Object tackOut(Map<String, String> p) {
        Order order = findOrder(p.get("outID"));
        if (order == null || !order.WarehouseID.equals(p.get("warehouseID")) || !WAITING.equals(order.OutStatus)
                || !Integer.valueOf(slot(p.get("partID"))).equals(order.PartID)) {
            throw new Refused("该车位没有待出库的出库单！");
        }
        order.OutStatus = SHIPPED;
        return tackOutModel(order);
    }

    private Object editCacheQua(Map<String, String> p) {
        String qua = p.get("qua");
        if (qua == null || !qua.matches("\\d{1,9}")) {
            throw new Refused("剩余数量必须是不小于0的整数！");
        }
        if (product(p.get("productID")) == null) {
            throw new Refused("产品不存在！");
        }
        residual.put(p.get("warehouseID") + "|" + slot(p.get("partID")) + "|" + p.get("productID"), Integer.parseInt(qua));
        return "";
    }

    /** The return slip of a shipped order: expected and accounted per product. */
    private Object slip(Order order) {
        List<Object> infos = new ArrayList<>();
        for (Map.Entry<String, Integer> item : order.products.entrySet()) {
            infos.add(map("ProductID", item.getKey(), "ProductName", product(item.getKey()).ProductName,
                    "Qua", item.getValue(), "ReturnQua", accounted(order, item.getKey())));
        }
        return map("OutID", order.OutID, "CarCode", car(order.CarID).CarCode, "OutStatus", order.OutStatus, "bucketInfos", infos);
    }

    private Object putInStorage(JsonObject d) {
        Order order = shippedOrder(text(d, "OutID"));
        String productID = text(d, "ProductID");
        if (RETURNED.equals(order.OutStatus)) {
            throw new Refused("该返桶单已完成！");
        }
        Integer expected = order.products.get(productID);
        if (expected == null) {
            throw new Refused("该返桶单没有此产品！");
        }
        int added = 0;
        for (String field : COUNTS) {
            if (number(d, field) < 0) {
                throw new Refused("数量不能为负！");
            }
            added += number(d, field);
        }
        int already = accounted(order, productID);
        if (already + added > expected) {
            throw new Refused("超出应返桶数量！应返" + expected + "桶，已收" + already + "桶，本次" + added + "桶");
        }
        Map<String, Integer> counts = counts(order, productID);
        for (String field : COUNTS) {
            counts.merge(field, number(d, field), Integer::sum);
        }
        if (!text(d, "HouJiaID").isEmpty() && number(d, "ReturnQua") > 0) {
            record(text(d, "HouJiaID"), order.OutID, car(order.CarID), productID, number(d, "ReturnQua"));
        }
        if (number(d, "BorrowQua") > 0 && !text(d, "WSID").isEmpty()) {
            Debt borrow = new Debt();
            borrow.WarehouseID = order.WarehouseID;
            borrow.WSID = text(d, "WSID");
            borrow.ProductID = productID;
            borrow.Qua = number(d, "BorrowQua");
            debt(borrow.WarehouseID, borrow.WSID, productID).Qua += borrow.Qua;
            order.borrows.add(borrow);
        }
        return "";
    }

    private Object detaile(Map<String, String> p) {
        Order order = shippedOrder(p.get("outID"));
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> item : order.products.entrySet()) {
            Map<String, Object> row = map("OutID", order.OutID, "ProductID", item.getKey(),
                    "ProductName", product(item.getKey()).ProductName, "WarehouseID", order.WarehouseID, "Qua", item.getValue());
            row.putAll(counts(order, item.getKey()));
            row.put("FinishQua", accounted(order, item.getKey()) - counts(order, item.getKey()).get("BuyQua"));
            row.put("StationList", stationList(p.get("warehouseID")));
            rows.add(row);
        }
        return rows;
    }

    private Object finish(JsonObject d) {
        Order order = shippedOrder(text(d, "outID"));
        for (Map.Entry<String, Integer> item : order.products.entrySet()) {
            if (accounted(order, item.getKey()) != item.getValue()) {
                throw new Refused("还有桶未返还，不能完成！");
            }
        }
        order.OutStatus = RETURNED;
        return "";
    }

    private Object reset(Map<String, String> p) {
        Order order = shippedOrder(p.get("OutID"));
        if (!order.WarehouseID.equals(p.get("warethouseID"))) {
            throw new Refused("仓库错误！");
        }
        order.counts.clear();
        records.removeIf(r -> order.OutID.equals(r.OutID));
        for (Debt borrow : order.borrows) {
            debt(borrow.WarehouseID, borrow.WSID, borrow.ProductID).Qua -= borrow.Qua;
        }
        order.borrows.clear();
        order.OutStatus = SHIPPED;
        return "";
    }

    private Object initBorrow(String warehouseID) {
        List<Object> cars = new ArrayList<>();
        for (Car car : data.cars) {
            cars.add(map("CarID", car.CarID, "CarCode", car.CarCode, "CarPerson", car.CarPerson));
        }
        return map("StationList", stationList(warehouseID), "CarList", cars, "BorrowInfoList", borrowInfo(warehouseID, null));
    }

    /** The debts above zero of a warehouse, or of one station in it. */
    private List<Object> borrowInfo(String warehouseID, String stationID) {
        List<Object> rows = new ArrayList<>();
        for (Debt debt : data.debts) {
            if (debt.Qua > 0 && debt.WarehouseID.equals(warehouseID) && (stationID == null || debt.WSID.equals(stationID))) {
                rows.add(map("WSID", debt.WSID, "WSName", station(warehouseID, debt.WSID).name, "ProductID", debt.ProductID,
                        "ProductName", product(debt.ProductID).ProductName, "Qua", debt.Qua));
            }
        }
        return rows;
    }

    private Object giveBack(JsonObject d) {
        String warehouseID = text(d, "WareHouseID"), stationID = text(d, "WSID");
        Debt debt = debt(warehouseID, stationID, text(d, "ProductID"));
        int qua = number(d, "Qua");
        if (qua <= 0) {
            throw new Refused("归还数量必须大于0！");
        }
        if (qua > debt.Qua) {
            throw new Refused("归还数量大于欠桶数量！欠" + debt.Qua + "桶");
        }
        debt.Qua -= qua;
        if (number(d, "BillQua") == 0 && !text(d, "HouJiaID").isEmpty()) {
            record(text(d, "HouJiaID"), "", car(text(d, "CarID")), debt.ProductID, qua);
        }
        int left = 0;
        for (Debt other : data.debts) {
            if (other.WarehouseID.equals(warehouseID) && other.WSID.equals(stationID)) {
                left += other.Qua;
            }
        }
        return String.valueOf(left);
    }

    private Object rackRecord(String houJiaID) {
        for (int i = records.size() - 1; i >= 0; i--) {
            RackRecord r = records.get(i);
            if (r.HouJiaID.equals(houJiaID)) {
                return map("OutID", r.OutID, "Phone", r.Phone, "CreateTime", r.CreateTime, "CarCode", r.CarCode,
                        "ProductName", r.ProductName, "CarPerson", r.CarPerson, "ReturnQua", r.ReturnQua);
            }
        }
        throw new Refused("未找到架车" + houJiaID + "的退桶记录！");
    }

    private void record(String houJiaID, String outID, Car car, String productID, int qua) {
        RackRecord r = new RackRecord();
        r.HouJiaID = houJiaID;
        r.OutID = outID;
        r.CarCode = car == null ? "" : car.CarCode;
        r.CarPerson = car == null ? "" : car.CarPerson;
        r.Phone = car == null ? "" : car.Phone;
        r.ProductName = product(productID).ProductName;
        r.ReturnQua = qua;
        r.CreateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        records.add(r);
    }

    private Order findOrder(String outID) {
        for (Order order : data.orders) {
            if (order.OutID.equals(outID)) {
                return order;
            }
        }
        return null;
    }

    private Order shippedOrder(String outID) {
        Order order = findOrder(outID);
        if (order == null || !(SHIPPED.equals(order.OutStatus) || RETURNED.equals(order.OutStatus))) {
            throw new Refused("出库单" + outID + "不存在或未出库！");
        }
        return order;
    }

    private Map<String, Integer> counts(Order order, String productID) {
        Map<String, Integer> counts = order.counts.get(productID);
        if (counts == null) {
            counts = new LinkedHashMap<>();
            for (String field : COUNTS) {
                counts.put(field, 0);
            }
            order.counts.put(productID, counts);
        }
        return counts;
    }

    private int accounted(Order order, String productID) {
        int sum = 0;
        for (int count : counts(order, productID).values()) {
            sum += count;
        }
        return sum;
    }

    private Debt debt(String warehouseID, String stationID, String productID) {
        for (Debt debt : data.debts) {
            if (debt.WarehouseID.equals(warehouseID) && debt.WSID.equals(stationID) && debt.ProductID.equals(productID)) {
                return debt;
            }
        }
        if (station(warehouseID, stationID) == null || product(productID) == null) {
            throw new Refused("加盟店或产品不存在！");
        }
        Debt debt = new Debt();
        debt.WarehouseID = warehouseID;
        debt.WSID = stationID;
        debt.ProductID = productID;
        data.debts.add(debt);
        return debt;
    }

    /** Key is the station's name and Value its id, as the app reads them. */
    private List<Object> stationList(String warehouseID) {
        List<Object> list = new ArrayList<>();
        for (Station station : data.stations.getOrDefault(warehouseID, new ArrayList<>())) {
            list.add(map("Key", station.name, "Value", station.id));
        }
        return list;
    }

    private Station station(String warehouseID, String stationID) {
        for (Station station : data.stations.getOrDefault(warehouseID, new ArrayList<>())) {
            if (station.id.equals(stationID)) {
                return station;
            }
        }
        return null;
    }

    private Car car(String carID) {
        for (Car car : data.cars) {
            if (car.CarID.equals(carID)) {
                return car;
            }
        }
        return null;
    }

    private Product product(String productID) {
        for (Product product : data.products) {
            if (product.ProductID.equals(productID)) {
                return product;
            }
        }
        return null;
    }

    private static int slot(String partID) {
        if (partID == null || !partID.matches("\\d{1,4}")) {
            throw new Refused("车位错误：" + partID);
        }
        return Integer.parseInt(partID);
    }

    /** The body {"strJson":'...'} (single quotes, read leniently) holds the JSON text itself. */
    private static JsonObject strJson(String body) {
        return JsonParser.parseString(JsonParser.parseString(body).getAsJsonObject().get("strJson").getAsString()).getAsJsonObject();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
