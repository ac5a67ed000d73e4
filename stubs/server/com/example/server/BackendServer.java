// 后端替身：代替 busdock 原来的后端服务器（代码里写的各个主机名其实是同一个后端）。
// 它自己做后端的事：核对密码、保存会话、存车辆、空车、报价、订单、上传的图片和建议，
// 所有数据在内存里，启动和 reset() 时从旁边的 seed.json 读入。
// HTTP 在 80 端口，HTTPS 在 443 端口（密钥库由系统属性 server.keystore / server.storepass 给出），
// 每个主机名、每个路径都由它回答；stubs/server/hosts 把所有主机名指向本机。
// 短信验证码发不出去：打印到标准输出并保存，测试用 smsCode() 读取。
package com.example.server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class BackendServer {

	/** 会话 cookie 的名字 */
	public static final String COOKIE = "BUSDOCKSID";
	/** 初始数据文件（相对于工作目录，即项目根目录） */
	public static final String SEED = "stubs/server/seed.json";

	// ---------------- 数据 ----------------

	public static class Account {
		public int acntid, authstatus;
		public String mobile = "", password = "", acntname = "", acntaddr = "", comname = "",
				legalperson = "", idcard = "", alipayacnt = "", idcardfront = "", idcardback = "";
	}

	public static class Car {
		public int carid, acntid, seating, tradrange;
		public long buydate;
		public String carnumber = "", runlicensea = "", runlicenseb = "", tradcarda = "", tradcardb = "",
				carimga = "", carimgb = "";
	}

	public static class EmptyCar {
		public int emptycarinfoid, carid, acntid;
		public String posstart = "", posdest = "";
		public long timestart, timeend, pubtime, lastmodifytime;
	}

	/** 司机对用车需求的报价 */
	public static class Bid {
		public int acntid, carid, seating;
		public String price = "";
		public long time;
	}

	/** 用车需求；chosen = 客户选中的报价司机 acntid，0 表示还没选 */
	public static class CarNeed {
		public int carneedinginfoid, acntid, seating, waytype, chosen;
		public String posstart = "", posdest = "", price = "0", fixprice = "0", extrainfo = "";
		public long timestart, timeend;
		public boolean closed;
		public List<Bid> bids = new ArrayList<Bid>();
	}

	public static class Order {
		public int id, carneedid, useacntid, servacntid, carid, seating, state;
		public String posstart = "", posdest = "";
		public long timestart, dtorder, dtfix, lastmodifytime;
	}

	public static class Sms {
		public String mobile, code, purpose;
		public long time;
	}

	public static class Suggestion {
		public int acntid;
		public String content;
		public long time;
	}

	public static class Seed {
		public List<Account> accounts = new ArrayList<Account>();
		public List<Car> cars = new ArrayList<Car>();
		public List<EmptyCar> emptycars = new ArrayList<EmptyCar>();
		public List<CarNeed> carneeds = new ArrayList<CarNeed>();
		public List<Order> orders = new ArrayList<Order>();
		public Map<String, String> uploads = new HashMap<String, String>();
	}

	static Seed db;
	static Map<String, Integer> sessions;
	static List<Sms> smsList;
	static Map<String, byte[]> files;
	static List<Suggestion> suggestionList;
	static int seq;
	static HttpServer http, https;

	// ---------------- 给测试和 RunApp 用的方法 ----------------

	/** 启动（每个 JVM 一次，重复调用无效）并读入初始数据 */
	public static synchronized void start() {
		if (http != null)
			return;
		try {
			reset();
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
			https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
			((HttpsServer) https).setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			http.createContext("/", BackendServer::handle);
			https.createContext("/", BackendServer::handle);
			// 在守护线程里启动，服务线程继承守护属性，不会挡住 JVM 退出
			Thread t = new Thread(() -> {
				http.start();
				https.start();
			});
			t.setDaemon(true);
			t.start();
			t.join();
		} catch (Exception e) {
			http = null;
			throw new IllegalStateException("后端替身启动失败", e);
		}
	}

	/** 回到初始数据：清空会话、验证码、建议和新上传的文件 */
	public static synchronized void reset() {
		try {
			JSONObject root = JSON.parseObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
			toMillis(root);
			db = root.toJavaObject(Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException("读不到 " + SEED, e);
		}
		sessions = new HashMap<String, Integer>();
		smsList = new ArrayList<Sms>();
		suggestionList = new ArrayList<Suggestion>();
		files = new HashMap<String, byte[]>();
		for (Map.Entry<String, String> e : db.uploads.entrySet())
			files.put(e.getKey(), Base64.getDecoder().decode(e.getValue()));
		seq = 10000;
	}

	public static synchronized Account account(String mobile) {
		for (Account a : db.accounts)
			if (a.mobile.equals(mobile))
				return a;
		return null;
	}

	public static synchronized Account account(int acntid) {
		for (Account a : db.accounts)
			if (a.acntid == acntid)
				return a;
		return null;
	}

	/** 最后一次发给这个号码的验证码，没有则为 null */
	public static synchronized String smsCode(String mobile) {
		for (int i = smsList.size() - 1; i >= 0; i--)
			if (smsList.get(i).mobile.equals(mobile))
				return smsList.get(i).code;
		return null;
	}

	public static synchronized List<Car> cars(int acntid) {
		List<Car> l = new ArrayList<Car>();
		for (Car c : db.cars)
			if (c.acntid == acntid)
				l.add(c);
		return l;
	}

	public static synchronized List<EmptyCar> emptyCars(int acntid) {
		List<EmptyCar> l = new ArrayList<EmptyCar>();
		for (EmptyCar e : db.emptycars)
			if (e.acntid == acntid)
				l.add(e);
		return l;
	}

	/** 用车需求（含报价 bids），没有则为 null */
	public static synchronized CarNeed carNeed(int carneedinginfoid) {
		for (CarNeed n : db.carneeds)
			if (n.carneedinginfoid == carneedinginfoid)
				return n;
		return null;
	}

	/** servacntid 为该账号的订单 */
	public static synchronized List<Order> orders(int servacntid) {
		List<Order> l = new ArrayList<Order>();
		for (Order o : db.orders)
			if (o.servacntid == servacntid)
				l.add(o);
		return l;
	}

	/** 添一张订单（客户和行程的操作不经过本应用，由测试做） */
	public static synchronized void addOrder(Order o) {
		db.orders.add(o);
	}

	public static synchronized List<Suggestion> suggestions() {
		return new ArrayList<Suggestion>(suggestionList);
	}

	/** 上传后保存的文件内容，路径如 /upload/10001.jpg */
	public static synchronized byte[] upload(String path) {
		return files.get(path);
	}

	/** 运营方审核：设置账号的认证状态 */
	public static synchronized void setAuthstatus(String mobile, int authstatus) {
		account(mobile).authstatus = authstatus;
	}

	/** 客户选中某司机的报价（该司机须已报价），需求随之进入该司机的 type 3 */
	public static synchronized void choose(int carneedinginfoid, int acntid) {
		carNeed(carneedinginfoid).chosen = acntid;
	}

	// ---------------- HTTP ----------------

	static final Set<String> LISTS = new LinkedHashSet<String>(Arrays.asList("/car/list",
			"/car/emptycarlist", "/order/order/query", "/order/carneed/query", "/account/info/batch",
			"/car/info/batch", "/order/listneworders", "/car/carneeding/info/batch"));

	/** 要登录会话的接口 */
	static final Set<String> SESSION = new LinkedHashSet<String>(Arrays.asList("/account/extrainfo",
			"/account/tocertifact", "/account/changepwd", "/account/suggest", "/car/list", "/car/add",
			"/car/delete", "/car/pushemptycar", "/car/emptycarlist", "/car/delemptycarinfo", "/order/order/query",
			"/order/carneed/query", "/order/choosecarneedinginfo", "/order/fixgenorder"));

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] in = readAll(ex.getRequestBody());
			byte[] out;
			String type = "application/json; charset=utf-8";
			int code = 200;
			synchronized (BackendServer.class) {
				byte[] file = files.get(path);
				if (file != null) {
					out = file;
					type = "image/jpeg";
				} else {
					JSONObject r = call(ex, path, q, in);
					if (r == null) {
						// 没有这个接口：404
						code = 404;
						r = fail("接口不存在");
					}
					if (r.getIntValue("status") != 0 && LISTS.contains(path)) {
						r.put("cnt", 0);
						r.put("lst", new JSONArray());
						r.put("extraobj", new JSONArray());
					}
					out = r.toJSONString().getBytes(StandardCharsets.UTF_8);
				}
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
			ex.close();
		}
	}

	static JSONObject call(HttpExchange ex, String path, Map<String, String> q, byte[] in) {
		if (path.equals("/file/uploadimg"))
			return uploadImg(ex, in);
		JSONObject b = null;
		try {
			b = JSON.parseObject(new String(in, StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			// 不是 JSON 时按空对象处理
		}
		// 表单（AbHttpUtil.post）按参数处理
		if (b == null && String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded"))
			b = new JSONObject(new HashMap<String, Object>(query(new String(in, StandardCharsets.UTF_8))));
		if (b == null)
			b = new JSONObject();
		switch (path) {
		case "/account/login":
			return login(ex, b);
		case "/account/info":
			return accountInfo(q);
		case "/account/info/batch":
			return accountBatch(b);
		case "/security/sendsms":
			return sendSms(q, b);
		case "/account/changepwd2":
			return changePwd2(q, b);
		case "/account/register":
			return register(q, b);
		case "/car/info/batch":
			return carBatch(b);
		case "/order/listneworders":
			return newOrders();
		case "/car/carneeding/info/batch":
			return carNeedBatch(b);
		}
		if (!SESSION.contains(path))
			return null;
		Account me = me(ex);
		if (me == null)
			return fail("请先登录");
		switch (path) {
		case "/account/extrainfo":
			return extraInfo(me, b);
		case "/account/tocertifact":
			me.authstatus = 2;
			return ok("已提交审核");
		case "/account/changepwd":
			return changePwd(me, b);
		case "/account/suggest":
			return suggest(me, b);
		case "/car/list":
			return carList(me, q);
		case "/car/add":
			return carAdd(me, b);
		case "/car/delete":
			return carDelete(me, b);
		case "/car/pushemptycar":
			return pushEmptyCar(me, b);
		case "/car/emptycarlist":
			return emptyCarList(me, q);
		case "/car/delemptycarinfo":
			return delEmptyCar(me, b);
		case "/order/order/query":
			return orderQuery(me, q);
		case "/order/carneed/query":
			return carNeedQuery(me, q);
		case "/order/choosecarneedinginfo":
			return bid(me, b);
		case "/order/fixgenorder":
			return fixGenOrder(me, b);
		}
		return null;
	}

	// ---------------- 账号 ----------------

	static JSONObject login(HttpExchange ex, JSONObject b) {
		Account a = account(str(b, "mobile"));
		if (a == null || !a.password.equals(str(b, "password")))
			return fail("手机号或密码错误");
		if (a.authstatus == 0)
			return fail("账号已停用");
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, a.acntid);
		ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Domain=.example; Path=/");
		return ok("登录成功", "acntid", a.acntid);
	}

	static JSONObject accountInfo(Map<String, String> q) {
		Account a = account(toInt(q.get("acntid")));
		if (a == null)
			return fail("用户不存在");
		return ok("查询成功", "acntid", a.acntid, "authstatus", a.authstatus, "mobile", a.mobile,
				"acntname", a.acntname, "acntaddr", a.acntaddr, "comname", a.comname, "legalperson", a.legalperson,
				"idcard", a.idcard, "alipayacnt", a.alipayacnt, "idcardfront", a.idcardfront,
				"idcardback", a.idcardback);
	}

	static JSONObject accountBatch(JSONObject b) {
		JSONArray l = new JSONArray();
		for (int id : ids(b)) {
			Account a = account(id);
			if (a == null)
				continue;
			l.add(obj("acntid", a.acntid, "comname", a.comname, "mobile", a.mobile,
					"acntname", a.acntname, "legalperson", a.legalperson));
		}
		return ok("查询成功", "extraobj", l);
	}

	static JSONObject extraInfo(Account me, JSONObject b) {
		me.legalperson = str(b, "legalperson");
		me.idcard = str(b, "idcard");
		me.alipayacnt = str(b, "alipayacnt");
		if (b.containsKey("idcardfront"))
			me.idcardfront = str(b, "idcardfront");
		if (b.containsKey("idcardback"))
			me.idcardback = str(b, "idcardback");
		return ok("资料已保存");
	}

	static JSONObject changePwd(Account me, JSONObject b) {
		if (!me.password.equals(str(b, "password")))
			return fail("原密码错误");
		if (str(b, "newpassword").isEmpty())
			return fail("新密码不能为空");
		me.password = str(b, "newpassword");
		return ok("密码修改成功");
	}

	static JSONObject sendSms(Map<String, String> q, JSONObject b) {
		String mobile = str(b, "mobile").trim();
		String purpose = q.containsKey("purpose") ? q.get("purpose") : "";
		if (mobile.isEmpty())
			return fail("请输入手机号");
		if (purpose.equals("changepwd")) {
			if (account(mobile) == null)
				return fail("该手机号未注册");
		} else if (purpose.equals("register")) {
			if (account(mobile) != null)
				return fail("该手机号已注册");
		} else
			return fail("未知的验证码用途");
		Sms s = new Sms();
		s.mobile = mobile;
		s.purpose = purpose;
		s.code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
		s.time = now();
		smsList.add(s);
		System.out.println("[后端替身] 短信验证码 " + mobile + " (" + purpose + "): " + s.code);
		return ok("验证码已发送");
	}

	/** 核对并用掉验证码 */
	static boolean useSms(String mobile, String purpose, String code) {
		for (int i = smsList.size() - 1; i >= 0; i--) {
			Sms s = smsList.get(i);
			if (s.mobile.equals(mobile) && s.purpose.equals(purpose)) {
				if (!s.code.equals(code))
					return false;
				smsList.remove(i);
				return true;
			}
		}
		return false;
	}

	static JSONObject changePwd2(Map<String, String> q, JSONObject b) {
		String mobile = str(b, "mobile").trim();
		Account a = account(mobile);
		if (a == null)
			return fail("该手机号未注册");
		if (str(b, "newpassword").isEmpty())
			return fail("新密码不能为空");
		if (!useSms(mobile, "changepwd", q.get("smscode")))
			return fail("验证码错误");
		a.password = str(b, "newpassword");
		return ok("密码已重置");
	}

	static JSONObject register(Map<String, String> q, JSONObject b) {
		String mobile = str(b, "mobile").trim();
		if (mobile.isEmpty() || str(b, "password").isEmpty())
			return fail("请输入手机号和密码");
		if (account(mobile) != null)
			return fail("该手机号已注册");
		if (!useSms(mobile, "register", q.get("smscode")))
			return fail("验证码错误");
		Account a = new Account();
		a.acntid = ++seq;
		a.mobile = mobile;
		a.password = str(b, "password");
		a.authstatus = 1;
		db.accounts.add(a);
		return ok("注册成功");
	}

	static JSONObject suggest(Account me, JSONObject b) {
		String content = str(b, "content").trim();
		if (content.isEmpty())
			return fail("请输入建议内容");
		Suggestion s = new Suggestion();
		s.acntid = me.acntid;
		s.content = content;
		s.time = now();
		suggestionList.add(s);
		return ok("感谢您的建议");
	}

	// ---------------- 上传 ----------------

	static JSONObject uploadImg(HttpExchange ex, byte[] in) {
		if (me(ex) == null)
			return fail("请先登录");
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		int k = ct == null ? -1 : ct.indexOf("boundary=");
		if (k < 0)
			return fail("上传格式错误");
		String boundary = ct.substring(k + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int p = indexOf(in, delim, 0);
		while (p >= 0) {
			int h = indexOf(in, crlf2, p);
			if (h < 0)
				break;
			String head = new String(in, p, h - p, StandardCharsets.UTF_8);
			int end = indexOf(in, next, h + 4);
			if (end < 0)
				break;
			if (head.contains("name=\"file\"")) {
				byte[] data = Arrays.copyOfRange(in, h + 4, end);
				String path = "/upload/" + (++seq) + ".jpg";
				files.put(path, data);
				return ok(path);
			}
			p = end + 2;
		}
		return fail("没有收到文件");
	}

	static int indexOf(byte[] a, byte[] x, int from) {
		outer: for (int i = from; i <= a.length - x.length; i++) {
			for (int j = 0; j < x.length; j++)
				if (a[i + j] != x[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---------------- 车辆和空车 ----------------

	static Car car(int carid) {
		for (Car c : db.cars)
			if (c.carid == carid)
				return c;
		return null;
	}

	static JSONObject carList(Account me, Map<String, String> q) {
		JSONArray l = new JSONArray();
		for (Car c : page(cars(me.acntid), q)) {
			l.add(obj("carid", c.carid, "acntid", c.acntid, "carnumber", c.carnumber,
					"seating", c.seating, "buydate", c.buydate, "tradrange", c.tradrange));
		}
		return ok("查询成功", "cnt", l.size(), "lst", l);
	}

	static JSONObject carAdd(Account me, JSONObject b) {
		if (me.authstatus != 3)
			return fail("请先完成实名认证");
		if (str(b, "carnumber").trim().isEmpty())
			return fail("请填写车牌号");
		Car c = new Car();
		c.carid = ++seq;
		c.acntid = me.acntid;
		c.carnumber = str(b, "carnumber").trim();
		c.seating = b.getIntValue("seating");
		c.buydate = b.containsKey("buydate") ? b.getLongValue("buydate") : now();
		c.tradrange = b.getIntValue("tradrange");
		c.runlicensea = str(b, "runlicensea");
		c.runlicenseb = str(b, "runlicenseb");
		c.tradcarda = str(b, "tradcarda");
		c.tradcardb = str(b, "tradcardb");
		c.carimga = str(b, "carimga");
		c.carimgb = str(b, "carimgb");
		db.cars.add(c);
		return ok("添加成功");
	}

	static JSONObject carDelete(Account me, JSONObject b) {
		Car c = car(b.getIntValue("carid"));
		if (c == null || c.acntid != me.acntid)
			return fail("车辆不存在");
		db.cars.remove(c);
		for (EmptyCar e : new ArrayList<EmptyCar>(db.emptycars))
			if (e.carid == c.carid)
				db.emptycars.remove(e);
		return ok("删除成功");
	}

	static JSONObject pushEmptyCar(Account me, JSONObject b) {
		if (me.authstatus != 3)
			return fail("请先完成实名认证");
		Car c = car(b.getIntValue("carid"));
		if (c == null || c.acntid != me.acntid)
			return fail("请选择车辆");
		EmptyCar e = new EmptyCar();
		e.emptycarinfoid = ++seq;
		e.carid = c.carid;
		e.acntid = me.acntid;
		e.posstart = str(b, "posstart");
		e.posdest = str(b, "posdest");
		e.timestart = b.getLongValue("timestart");
		e.timeend = b.getLongValue("timeend");
		e.pubtime = e.lastmodifytime = now();
		db.emptycars.add(e);
		return ok("发布成功");
	}

	static JSONObject emptyCarList(Account me, Map<String, String> q) {
		List<EmptyCar> all = emptyCars(me.acntid);
		Collections.reverse(all);
		JSONArray l = new JSONArray();
		for (EmptyCar e : page(all, q)) {
			Car c = car(e.carid);
			l.add(obj("emptycarinfoid", e.emptycarinfoid, "carid", e.carid, "acntid", e.acntid,
					"posstart", e.posstart, "posdest", e.posdest, "timestart", e.timestart,
					"timeend", e.timeend, "pubtime", e.pubtime, "lastmodifytime", e.lastmodifytime,
					"carnumber", c == null ? "" : c.carnumber, "seating", c == null ? 0 : c.seating,
					"mobile", me.mobile, "acntname", me.acntname));
		}
		return ok("查询成功", "cnt", all.size(), "lst", l);
	}

	static JSONObject carBatch(JSONObject b) {
		JSONArray l = new JSONArray();
		for (int id : ids(b)) {
			Car c = car(id);
			if (c == null)
				continue;
			l.add(obj("carid", c.carid, "carnumber", c.carnumber, "seating", c.seating));
		}
		return ok("查询成功", "extraobj", l);
	}

	static JSONObject delEmptyCar(Account me, JSONObject b) {
		int id = b.getIntValue("emptycarinfoid");
		for (EmptyCar e : db.emptycars)
			if (e.emptycarinfoid == id && e.acntid == me.acntid) {
				db.emptycars.remove(e);
				return ok("删除成功");
			}
		return fail("空车信息不存在");
	}

	// ---------------- 需求、报价和订单 ----------------

	static Bid bidOf(CarNeed n, int acntid) {
		for (Bid x : n.bids)
			if (x.acntid == acntid)
				return x;
		return null;
	}

	/** 需求对某账号属于哪一类：1 可报价，2 已报价待客户选择，3 客户选中待我确认，0 都不是 */
	static int needType(CarNeed n, int acntid) {
		if (n.closed)
			return 0;
		Bid x = bidOf(n, acntid);
		if (n.chosen == 0)
			return x == null ? 1 : 2;
		return n.chosen == acntid && x != null ? 3 : 0;
	}

	static JSONObject carNeedQuery(Account me, Map<String, String> q) {
		int type = toInt(q.get("type"));
		List<CarNeed> all = new ArrayList<CarNeed>();
		for (CarNeed n : db.carneeds)
			if (needType(n, me.acntid) == type)
				all.add(n);
		all.sort(Comparator.comparingInt((CarNeed n) -> n.carneedinginfoid).reversed());
		JSONArray l = new JSONArray();
		for (CarNeed n : page(all, q)) {
			Account c = account(n.acntid);
			l.add(obj("carneedinginfoid", n.carneedinginfoid, "acntid", n.acntid,
					"posstart", n.posstart, "posdest", n.posdest, "timestart", n.timestart,
					"timeend", n.timeend, "seating", n.seating, "price", n.price, "fixprice", n.fixprice,
					"extrainfo", n.extrainfo, "waytype", n.waytype, "comname", c == null ? "" : c.comname,
					"mobile", c == null ? "" : c.mobile, "acntname", c == null ? "" : c.acntname));
		}
		return ok("查询成功", "cnt", all.size(), "lst", l);
	}

	static JSONObject bid(Account me, JSONObject b) {
		if (me.authstatus != 3)
			return fail("请先完成实名认证");
		CarNeed n = carNeed(toInt(b.get("carneedinginfoid")));
		if (n == null || n.closed || n.chosen != 0)
			return fail("该需求已不能报价");
		if (bidOf(n, me.acntid) != null)
			return fail("您已报过价");
		Car c = car(b.getIntValue("carid"));
		if (c == null || c.acntid != me.acntid)
			return fail("请选择车辆");
		String price = str(b, "fixprice").trim();
		if (price.isEmpty())
			return fail("请填写报价");
		Bid x = new Bid();
		x.acntid = me.acntid;
		x.carid = c.carid;
		x.seating = b.containsKey("seating") ? b.getIntValue("seating") : c.seating;
		x.price = price;
		x.time = now();
		n.bids.add(x);
		return ok("报价成功");
	}

	static JSONObject fixGenOrder(Account me, JSONObject b) {
		CarNeed n = carNeed(toInt(b.get("carneedinginfoid")));
		if (n == null || needType(n, me.acntid) != 3)
			return fail("该需求不能确认");
		Bid x = bidOf(n, me.acntid);
		Order o = new Order();
		o.id = ++seq;
		o.carneedid = n.carneedinginfoid;
		o.useacntid = n.acntid;
		o.servacntid = me.acntid;
		o.carid = x.carid;
		o.posstart = n.posstart;
		o.posdest = n.posdest;
		o.timestart = n.timestart;
		o.seating = n.seating;
		o.state = 2;
		o.dtorder = x.time;
		o.dtfix = o.lastmodifytime = now();
		db.orders.add(o);
		n.closed = true;
		return ok("订单已确认");
	}

	static JSONObject orderQuery(Account me, Map<String, String> q) {
		int type = toInt(q.get("type"));
		long timefrom = q.containsKey("timefrom") ? Long.parseLong(q.get("timefrom")) : Long.MIN_VALUE;
		List<Order> all = new ArrayList<Order>();
		for (Order o : orders(me.acntid))
			if ((type == 0 || o.state == type) && o.lastmodifytime > timefrom)
				all.add(o);
		all.sort(Comparator.comparingInt((Order o) -> o.id).reversed());
		JSONArray l = new JSONArray();
		for (Order o : page(all, q)) {
			Account c = account(o.useacntid);
			l.add(obj("id", o.id, "carneedid", o.carneedid, "useacntid", o.useacntid,
					"servacntid", o.servacntid, "carid", o.carid, "posstart", o.posstart, "posdest", o.posdest,
					"timestart", o.timestart, "seating", o.seating, "state", o.state, "dtorder", o.dtorder,
					"dtfix", o.dtfix, "lastmodifytime", o.lastmodifytime,
					"comname", c == null ? "" : c.comname, "contact", c == null ? "" : c.legalperson,
					"phonenum", c == null ? "" : c.mobile));
		}
		return ok("查询成功", "cnt", all.size(), "lst", l);
	}

	/** 首页新订单：最近成交（有 dtfix）的订单，新的在前，最多 10 条 */
	static JSONObject newOrders() {
		List<Order> all = new ArrayList<Order>();
		for (Order o : db.orders)
			if (o.dtfix > 0)
				all.add(o);
		all.sort(Comparator.comparingLong((Order o) -> o.dtfix).reversed());
		JSONArray l = new JSONArray();
		for (Order o : all.subList(0, Math.min(10, all.size()))) {
			Car c = car(o.carid);
			Account a = account(o.useacntid);
			l.add(obj("id", o.id, "useacntid", o.useacntid, "carnumber", c == null ? "" : c.carnumber,
					"dtfix", o.dtfix, "comname", a == null ? "" : a.comname));
		}
		return ok("查询成功", "extraobj", l);
	}

	static JSONObject carNeedBatch(JSONObject b) {
		JSONArray l = new JSONArray();
		JSONArray ids = b.getJSONArray("ids");
		for (int i = 0; ids != null && i < ids.size(); i++) {
			CarNeed n = carNeed(toInt(ids.get(i)));
			if (n == null)
				continue;
			l.add(obj("carneedinginfoid", n.carneedinginfoid, "posstart", n.posstart,
					"posdest", n.posdest, "seating", n.seating, "timestart", n.timestart));
		}
		return ok("查询成功", "extraobj", l);
	}

	// ---------------- 小工具 ----------------

	/** 成功：status 0、info，再加上 键, 值, … */
	static JSONObject ok(String info, Object... kv) {
		JSONObject r = obj("status", 0, "info", info);
		r.putAll(obj(kv));
		return r;
	}

	static JSONObject fail(String info) {
		return obj("status", 1, "info", info);
	}

	/** 按顺序由 键, 值, … 组成的 JSON 对象 */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/** 会话账号：可能有多个或空的 Cookie 头 */
	static Account me(HttpExchange ex) {
		List<String> hs = ex.getRequestHeaders().get("Cookie");
		if (hs != null)
			for (String h : hs)
				for (String c : h.split(";")) {
					c = c.trim();
					if (c.startsWith(COOKIE + "=")) {
						Integer id = sessions.get(c.substring(COOKIE.length() + 1));
						if (id != null && account(id) != null)
							return account(id);
					}
				}
		return null;
	}

	/** 第 currentpage 页（从 1 开始），每页 pagesize 条 */
	static <T> List<T> page(List<T> all, Map<String, String> q) {
		long p = Math.max(1, q.containsKey("currentpage") ? toInt(q.get("currentpage")) : 1);
		long n = Math.max(1, q.containsKey("pagesize") ? toInt(q.get("pagesize")) : 10);
		int from = (int) Math.min(all.size(), (p - 1) * n);
		return all.subList(from, (int) Math.min(all.size(), from + n));
	}

	/** ids 数组（整数或数字字符串），去重，不认识的跳过 */
	static Set<Integer> ids(JSONObject b) {
		Set<Integer> s = new LinkedHashSet<Integer>();
		JSONArray a = b.getJSONArray("ids");
		for (int i = 0; a != null && i < a.size(); i++)
			s.add(toInt(a.get(i)));
		return s;
	}

	static int toInt(Object o) {
		try {
			return Integer.parseInt(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String str(JSONObject b, String key) {
		String s = b.getString(key);
		return s == null ? "" : s;
	}

	/** 真实时钟（不用 System.currentTimeMillis：Robolectric 会把它换成假时钟） */
	static long now() {
		return Clock.systemUTC().millis();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null)
			return m;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			try {
				if (i > 0)
					m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return m;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	static final Set<String> TIMES = new LinkedHashSet<String>(Arrays.asList("buydate", "timestart",
			"timeend", "pubtime", "lastmodifytime", "dtorder", "dtfix", "time"));

	/** 初始数据里写成日期文字的时间换成毫秒（本机时区） */
	static void toMillis(Object node) {
		if (node instanceof JSONArray)
			for (Object o : (JSONArray) node)
				toMillis(o);
		if (!(node instanceof JSONObject))
			return;
		for (Map.Entry<String, Object> e : ((JSONObject) node).entrySet()) {
			Object v = e.getValue();
			if (TIMES.contains(e.getKey()) && v instanceof String) {
				String s = (String) v;
				try {
					e.setValue(new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(s).getTime());
				} catch (ParseException x) {
					throw new IllegalStateException("时间格式错误: " + s, x);
				}
			} else
				toMillis(v);
		}
	}

	static SSLContext sslContext() throws Exception {
		char[] pass = System.getProperty("server.storepass", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("server.keystore", "target/server.jks"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		// Robolectric 把 Conscrypt 放在安全提供者的首位，JDK 的 TLS 初始化时会拿它的 EC 参数而失败：
		// 先把它移开，建一个 SSLEngine 让 JDK 完成初始化，再放回原位
		Provider[] ps = Security.getProviders();
		int at = -1;
		for (int i = 0; i < ps.length; i++)
			if (ps[i].getName().equals("Conscrypt")) {
				at = i + 1;
				Security.removeProvider("Conscrypt");
			}
		try {
			ctx.createSSLEngine();
		} finally {
			if (at > 0)
				Security.insertProviderAt(ps[at - 1], at);
		}
		return ctx;
	}
}
