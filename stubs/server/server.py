#!/usr/bin/env python3
# -*- coding: utf-8 -*-
"""Stand-in for the shop's server (the app's .../app/testserver/*.php endpoints).

The real shop server can't be had, so this small replacement answers the app's requests from
the seed data in data.json beside it, keeping its state in memory while it runs.

Run: python3 stubs/server/server.py [port]   (default 18089, listens on 127.0.0.1)
The app keeps its URLs (shop.example, api.example, ...); the JVM's http.proxyHost/http.proxyPort
send them here as absolute URLs, so only the path part of each request is used.
The last auth code sent to a phone is printed to stderr and served by GET /debug/authcode?phone=...
"""

import json
import math
import os
import random
import struct
import sys
import threading
import time
import zlib
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

ROOT = "/app/testserver/"
IMG_URL = "http://shop.example/app/testserver/img/"

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
	DATA = json.load(f)

LOCK = threading.Lock()
SHOPS = {s["shopid"]: s for s in DATA["shops"]}
GOODS = {}  # goodsid -> (shop, goods)
for _shop in DATA["shops"]:
	for _n, _class in enumerate(_shop["classes"]):
		_class["cat_id"] = _shop["shopid"] + str(_n + 1)
		for _goods in _class["goods"]:
			_goods.setdefault("soldout", "0")
			GOODS[_goods["goodsid"]] = (_shop, _goods)
USERS = DATA["users"]
ADDRESSES = DATA["addresses"]
COLLECTIONS = DATA["collections"]
TICKETS = DATA["tickets"]
ORDERS = DATA["orders"]
CARTS = {}  # sessionid -> cart
AUTHCODES = {}  # phone -> code
TICKET_NAMES = {"1": "外卖代金券", "2": "准成品代金券", "3": "半成品代金券"}
TICKET_KEYS = {"1": "waimai", "2": "zhunchengpin", "3": "banchengpin"}


class Fail(Exception):
	"""Answer code 1 with this message."""


def log(msg):
	sys.stderr.write("[server] %s\n" % msg)
	sys.stderr.flush()


# ---------------------------------------------------------------- helpers

def p(params, name):
	"""A parameter's value, "" when absent or the Java text "null"."""
	value = params.get(name, "")
	return "" if value == "null" else value.strip()


def money(x):
	return "%.2f" % x


def version_tuple(v):
	try:
		return tuple(int(x) for x in v.split("."))
	except ValueError:
		return ()


def need_user(params):
	for user in USERS:
		if user["uid"] == p(params, "uid"):
			return user
	raise Fail("请先登录")


def need_shop(params):
	shop = SHOPS.get(p(params, "shopid"))
	if shop is None:
		raise Fail("商户不存在")
	return shop


def actives(shop):
	"""The shop's offers (1 满减, 2 免配送费, 3 代金券, 4 发票) as the app shows them."""
	result = []
	if "jian" in shop:
		result.append({"type": 1, "activename": "满%d减%d元" % tuple(shop["jian"])})
	if "mian" in shop:
		result.append({"type": 2, "activename": "满%d免配送费" % shop["mian"]})
	if "quan" in shop:
		result.append({"type": 3, "activename": "可使用" + TICKET_NAMES[shop["servicetype"]]})
	if "piao" in shop:
		result.append({"type": 4, "activename": "可开具发票"})
	return result


def shop_sales(shop):
	return sum(g["hassale"] for c in shop["classes"] for g in c["goods"])


def distance_m(lat1, lng1, lat2, lng2):
	f1, f2 = math.radians(lat1), math.radians(lat2)
	df, dl = f2 - f1, math.radians(lng2 - lng1)
	a = math.sin(df / 2) ** 2 + math.cos(f1) * math.cos(f2) * math.sin(dl / 2) ** 2
	return 2 * 6371000.0 * math.asin(math.sqrt(a))


def shop_row(shop):
	"""A shop in the shape ShopInfo.parseShopList and MyCollectionActivity read."""
	row = {key: shop[key] for key in ("shopid", "shopname", "shopscore", "onbussiness", "sendupprice",
									  "shippingfee", "avgsendtime", "discountpercent")}
	for key in ("jian", "mian", "quan", "piao"):
		row[key] = 1 if key in shop else 0
	row["shopimg"] = IMG_URL + "shop%s.png" % shop["shopid"]
	row["hassale"] = shop_sales(shop)
	return row


def goods_rows(items):
	"""The goods of a list of {goodsid, buynumber} (or of a class when buynumber is absent)."""
	rows = []
	for item in items:
		g = GOODS[item["goodsid"]][1]
		row = {"goodsid": g["goodsid"], "goodsname": g["goodsname"], "goodsprice": g["goodsprice"],
			   "goodspic": IMG_URL + "goods%s.png" % g["goodsid"],
			   "goodsbigpic": IMG_URL + "goods%s_big.png" % g["goodsid"],
			   "hassale": str(g["hassale"]), "soldout": g["soldout"]}
		if "buynumber" in item:
			row["buynumber"] = str(item["buynumber"])
		rows.append(row)
	return rows


def cart_amount(shop, items):
	"""Goods total and the total after the shop's discount, as GoodsActivity shows it (cut to 0.1)."""
	total = sum(float(GOODS[i["goodsid"]][1]["goodsprice"]) * i["buynumber"] for i in items)
	d = float(shop["discountpercent"])
	return total, (total if d == 1 else math.floor(total * d * 10) / 10)


def totals(shop, items, shipstyle, ticketvalue):
	"""Fees and discounts of a cart: amount due for the ship style (1 delivery, 2 pickup)."""
	total, amount = cart_amount(shop, items)
	jian = shop["jian"][1] if "jian" in shop and amount >= shop["jian"][0] else 0
	shipfee = shop["shippingfee"] if shipstyle == "1" else 0
	mian = shipfee if "mian" in shop and amount >= shop["mian"] else 0
	due = amount + shipfee - jian - mian - ticketvalue
	return {"boxfee": 0, "shipfee": shipfee, "jian": jian, "mian": mian, "quan": ticketvalue,
			"due": max(0, round(due, 2)), "discount": round(total - amount, 2) + jian + mian + ticketvalue}


def need_cart(params, user):
	cart = CARTS.get(p(params, "sessionid"))
	if cart is None or cart["uid"] != user["uid"]:
		raise Fail("购物车已失效，请重新选择商品")
	return cart


def user_ticket(user, shop, key, value):
	"""The user's usable voucher for the shop whose key (ticketsn/ticketid) is value."""
	for t in TICKETS:
		if t[key] == value and t["uid"] == user["uid"]:
			if t.get("used"):
				raise Fail("该代金券已使用")
			if t["expdate"] < date.today().isoformat():
				raise Fail("该代金券已过期")
			if t["type"] != shop["servicetype"]:
				raise Fail("该代金券不能用于此类服务")
			if "quan" not in shop:
				raise Fail("该商户不支持使用代金券")
			return t
	raise Fail("代金券不存在")


def three_days():
	"""Hourly slots 09:00-20:00 of today and the next two days, those starting an hour from now."""
	now = datetime.now()
	later = now + timedelta(hours=1)
	result = {}
	for n, key in enumerate(("today", "secondday", "thirdday")):
		day = now.date() + timedelta(days=n)
		times = [{"addtime": "%02d:00" % h, "showtime": "%02d:00-%02d:00" % (h, h + 1)}
				 for h in range(9, 20) if datetime(day.year, day.month, day.day, h) > later]
		result[key] = {"date": day.isoformat(), "time": times}
	return result


def send_times(shop):
	"""Delivery times of today for servicetype 1: "0" as soon as possible, then half hours."""
	result = {"0": "尽快送达"}
	now = datetime.now() + timedelta(minutes=30)
	for span in shop["bussinesstime"].values():
		if span:
			start, end = (datetime.combine(now.date(), datetime.strptime(x, "%H:%M").time()) for x in span.split("-"))
			while start <= end:
				if start > now:
					result[start.strftime("%H:%M")] = start.strftime("%H:%M")
				start += timedelta(minutes=30)
	return result


def address_row(a):
	return {"addressid": a["addressid"], "name": a["name"], "phone": a["phone"], "address": a["address"]}


def user_address(user, addressid):
	for a in ADDRESSES:
		if a["addressid"] == addressid and a["uid"] == user["uid"]:
			return a
	raise Fail("地址不存在")


def check_phone(phone):
	if len(phone) != 11 or not phone.isdigit():
		raise Fail("请输入正确的手机号")


def check_code(phone, code):
	if not code or AUTHCODES.get(phone) != code:
		raise Fail("验证码错误")
	del AUTHCODES[phone]


def next_id(records, key):
	return str(max([int(r[key]) for r in records] + [0]) + 1)


def pay_info(order):
	"""The pay info of an order by its pay style (PayResultInfo)."""
	info = {"paytype": int(order["paystyle"]), "orderid": order["orderid"], "ordersn": order["ordersn"],
			"orderamount": order["orderamount"]}
	if order["paystyle"] == "4":
		info["subject"] = SHOPS[order["shopid"]]["shopname"] + "订单"
		info["alipay_return_url"] = "http://server.example/app/testserver/alipaynotify.php"
	elif order["paystyle"] == "5":
		info["paysn"] = order["ordersn"] + "%04d" % random.randint(0, 9999)
	return info


def finish_order(order):
	"""Fills the computed fields of an order record."""
	order.setdefault("ticketvalue", 0)
	order.setdefault("piao", "")
	order["fees"] = totals(SHOPS[order["shopid"]], order["items"], order["shipstyle"], order["ticketvalue"])
	order["ordersn"] = order["ordertime"][:10].replace("-", "") + "%06d" % int(order["orderid"])
	order["orderamount"] = money(order["fees"]["due"])
	return order


for _order in ORDERS:
	finish_order(_order)


# ---------------------------------------------------------------- endpoints

def pictures(items):
	return [{"url": IMG_URL + x["img"] + ".png", "go_to": x["go_to"]} for x in items]


def ep_piclist(params):
	return "获取成功", pictures(DATA["piclist"])


def ep_advpiclist(params):
	return "获取成功", pictures(DATA["advpiclist"].get(p(params, "servicetype"), []))


def ep_sort(params):
	st = p(params, "servicetype")
	if st not in DATA["shopclas"]:
		raise Fail("服务类型错误")
	return "获取成功", {"shopclas": DATA["shopclas"][st], "sort": DATA["sort"], "boon": DATA["boon"]}


def shops_near(params):
	"""(shop, distance in m) of the servicetype's shops within reach of lat/lng."""
	try:
		lat, lng = float(p(params, "lat")), float(p(params, "lng"))
	except ValueError:
		raise Fail("请先选择地址")
	near = []
	for s in DATA["shops"]:
		d = distance_m(lat, lng, s["lat"], s["lng"])
		if s["servicetype"] == p(params, "servicetype") and d <= DATA["reach_km"] * 1000:
			near.append((s, d))
	return near


def shop_list(near, params):
	"""A page of shops in the order asked for."""
	clas = p(params, "shopclas")
	if clas and clas != "0":
		near = [x for x in near if x[0]["shopclas"] == clas]
	boon = p(params, "boon")
	flag = {"1": "jian", "2": "quan", "3": "piao"}.get(boon)
	if flag:
		near = [x for x in near if flag in x[0]]
	elif boon == "4":
		near = [x for x in near if "mian" in x[0] or x[0]["shippingfee"] == 0]
	keys = {
		"2": lambda x: -shop_sales(x[0]),
		"3": lambda x: x[1],
		"4": lambda x: (-x[0]["shopscore"], x[1]),
		"5": lambda x: x[0]["sendupprice"],
	}
	near.sort(key=keys.get(p(params, "sort"), lambda x: (-x[0]["onbussiness"], int(x[0]["shopid"]))))
	try:
		page = max(1, int(p(params, "page") or 1))
		size = max(1, int(p(params, "pagesize") or 10))
	except ValueError:
		raise Fail("参数错误")
	part = near[(page - 1) * size:page * size]
	return "获取成功", {"totalcount": len(near), "shoplist": [shop_row(s) for s, d in part]}


def ep_getshoplist(params):
	near = shops_near(params)
	if not near:
		raise Fail("当前位置附近没有商户")
	return shop_list(near, params)


def ep_serchshoplist(params):
	name = p(params, "shopname")
	if not name:
		raise Fail("门店名称不能为空")
	found = [x for x in shops_near(params) if name in x[0]["shopname"]]
	if not found:
		raise Fail("没有找到相关商户")
	return shop_list(found, {"sort": "3", "pagesize": str(len(found))})


def ep_getshopgoods(params):
	return "获取成功", [{"cat_id": c["cat_id"], "cat_name": c["cat_name"], "goodslist": goods_rows(c["goods"])}
					for c in need_shop(params)["classes"]]


def ep_addcart(params):
	user = need_user(params)
	shop = need_shop(params)
	if shop["onbussiness"] != 1:
		raise Fail("商户休息中，暂不接单")
	try:
		arr = json.loads(params.get("goodsarr") or "[]")
		items = [{"goodsid": str(x["goodid"]), "buynumber": int(x["goodcount"])} for x in arr]
	except (ValueError, TypeError, KeyError):
		raise Fail("商品信息错误")
	items = [i for i in items if i["buynumber"] > 0]
	if not items:
		raise Fail("购物车是空的")
	for i in items:
		owner = GOODS.get(i["goodsid"])
		if owner is None or owner[0] is not shop:
			raise Fail("商品不属于该商户")
		if owner[1]["soldout"] == "1":
			raise Fail(owner[1]["goodsname"] + "已卖完")
	if cart_amount(shop, items)[0] < shop["sendupprice"]:
		raise Fail("未达到起送价%d元" % shop["sendupprice"])
	sessionid = "%x%04x" % (int(time.time() * 1000), random.randint(0, 0xffff))
	CARTS[sessionid] = {"uid": user["uid"], "shopid": shop["shopid"], "items": items}
	return "添加成功", {"sessionid": sessionid}


def ep_shopinfo(params):
	shop = need_shop(params)
	has = {"uid": p(params, "uid"), "shopid": shop["shopid"]} in COLLECTIONS
	info = {key: shop[key] for key in ("shopname", "shopscore", "onbussiness", "shopnotice", "shopaddress",
									   "bussinesstime")}
	info.update({key: str(shop[key]) for key in ("avgsendtime", "sendupprice", "shippingfee")})
	info.update(shopclas=DATA["shopclas"][shop["servicetype"]].get(shop["shopclas"], ""),
				shoppic=IMG_URL + "shop%s.png" % shop["shopid"], hascollection=1 if has else 0,
				shopactive=actives(shop))
	return "获取成功", info


def ep_shopcollection(params):
	c = {"uid": need_user(params)["uid"], "shopid": need_shop(params)["shopid"]}
	if c in COLLECTIONS:
		raise Fail("已收藏过该商户")
	COLLECTIONS.append(c)
	return "收藏成功", ""


def ep_shopuncollection(params):
	c = {"uid": need_user(params)["uid"], "shopid": need_shop(params)["shopid"]}
	if c not in COLLECTIONS:
		raise Fail("尚未收藏该商户")
	COLLECTIONS.remove(c)
	return "取消收藏成功", ""


def ep_collectionshoplist(params):
	uid = need_user(params)["uid"]
	return "获取成功", [shop_row(SHOPS[c["shopid"]]) for c in COLLECTIONS
					if c["uid"] == uid and SHOPS[c["shopid"]]["servicetype"] == p(params, "type")]


def ep_login(params):
	for u in USERS:
		if u["phone"] == p(params, "username") and u["password"] == params.get("password"):
			return "登录成功", {"uid": u["uid"], "phone": u["phone"]}
	raise Fail("用户名或密码错误")


def ep_sendauthcode(params):
	phone, kind = p(params, "phone"), p(params, "type")
	check_phone(phone)
	known = any(u["phone"] == phone for u in USERS)
	if kind == "1" and known:
		raise Fail("该手机号已注册")
	if kind == "2" and not known:
		raise Fail("该手机号尚未注册")
	if kind not in ("1", "2"):
		raise Fail("参数错误")
	voice = p(params, "codetype") == "2"
	AUTHCODES[phone] = "%06d" % random.randint(0, 999999)
	log("authcode phone=%s code=%s (%s, type %s)" % (phone, AUTHCODES[phone], "voice" if voice else "sms", kind))
	return ("语音验证码已发送，请注意接听" if voice else "验证码已发送，请注意查收短信"), ""


def ep_register(params):
	phone, password = p(params, "phone"), params.get("password", "")
	check_phone(phone)
	if not password:
		raise Fail("密码不能为空")
	if any(u["phone"] == phone for u in USERS):
		raise Fail("该手机号已注册")
	check_code(phone, p(params, "authcode"))
	uid = next_id(USERS, "uid")
	USERS.append({"uid": uid, "phone": phone, "password": password})
	return "注册成功", {"uid": uid, "phone": phone}


def ep_resetpassword(params):
	phone, password = p(params, "username"), params.get("password", "")
	user = [u for u in USERS if u["phone"] == phone]
	if not user:
		raise Fail("该手机号尚未注册")
	if not password:
		raise Fail("密码不能为空")
	check_code(phone, p(params, "authcode"))
	user[0]["password"] = password
	return "密码修改成功", ""


def ep_feedback(params):
	if not p(params, "text"):
		raise Fail("意见反馈不能为空")
	log("feedback from %s: %s" % (p(params, "phone"), p(params, "text")))
	return "感谢您的反馈", ""


def ep_checkupdate(params):
	v = DATA["version"]
	if version_tuple(p(params, "version")) >= version_tuple(v["latest"]):
		return "当前已是最新版本", ""
	return "发现新版本", {"v": v["latest"], "updateurl": v["updateurl"], "updatedesc": v["updatedesc"]}


def ep_getaddresslist(params):
	uid = need_user(params)["uid"]
	return "获取成功", [address_row(a) for a in ADDRESSES if a["uid"] == uid]


def address_fields(params):
	for key, name in (("name", "名称"), ("phone", "联系电话"), ("address", "地址")):
		if not p(params, key):
			raise Fail(name + "不能为空")
	return {"name": p(params, "name"), "phone": p(params, "phone"), "address": p(params, "address")}


def ep_addaddress(params):
	user = need_user(params)
	a = address_fields(params)
	a.update(addressid=next_id(ADDRESSES, "addressid"), uid=user["uid"])
	ADDRESSES.append(a)
	return "添加成功", address_row(a)


def ep_updateaddress(params):
	a = user_address(need_user(params), p(params, "addressid"))
	a.update(address_fields(params))
	return "修改成功", address_row(a)


def ep_deladdress(params):
	ADDRESSES.remove(user_address(need_user(params), p(params, "addressid")))
	return "删除成功", ""


def ep_getticketlist(params):
	user = need_user(params)
	kind, clas = p(params, "type"), p(params, "clas")
	if kind not in TICKET_KEYS or clas not in ("1", "2", "3"):
		raise Fail("参数错误")
	today = date.today()
	rows = []
	for t in TICKETS:
		exp = date.fromisoformat(t["expdate"])
		state = "2" if t.get("used") else ("3" if exp < today else "1")
		if t["uid"] == user["uid"] and t["type"] == kind and state == clas:
			rows.append({"ticketid": t["ticketid"], "ticketsn": t["ticketsn"], "ticketname": TICKET_NAMES[kind],
						 "ticketvalue": t["ticketvalue"], "expdate": t["expdate"],
						 "expday": str((exp - today).days)})
	result = {key: [] for key in TICKET_KEYS.values()}
	result[TICKET_KEYS[kind]] = rows
	return "获取成功", result


def ep_adduserticket(params):
	user = need_user(params)
	for t in TICKETS:
		if t["ticketsn"] == p(params, "ticketsn"):
			if t["uid"]:
				raise Fail("该代金券已被绑定")
			if t["type"] != p(params, "type"):
				raise Fail("该代金券不能用于此类服务")
			t["uid"] = user["uid"]
			return "添加成功", ""
	raise Fail("代金券号不存在")


def ep_useticket(params):
	user = need_user(params)
	cart = need_cart(params, user)
	shop = SHOPS[cart["shopid"]]
	value = float(user_ticket(user, shop, "ticketsn", p(params, "ticketsn"))["ticketvalue"])
	return "使用成功", {
		"deliveryamount": money(totals(shop, cart["items"], "1", value)["due"]),
		"takeamount": money(totals(shop, cart["items"], "2", value)["due"]),
	}


def ep_orderbaklist(params):
	return "获取成功", [{"name": n} for n in DATA["remarks"].get(p(params, "servicetype"), [])]


def ep_shopbussinesstime(params):
	user = need_user(params)
	cart = need_cart(params, user)
	shop = SHOPS[cart["shopid"]]
	st = p(params, "servicetype") or shop["servicetype"]
	t = totals(shop, cart["items"], "1", 0)
	addrs = [a for a in ADDRESSES if a["uid"] == user["uid"]]
	result = {
		"haspiao": 1 if "piao" in shop else 0,
		"orderamount": money(t["due"]),
		"defaultaddress": address_row(addrs[0]) if addrs else "",
		"activelist": [{"type": n, "price": t[k]} for n, k in ((1, "jian"), (2, "mian")) if t[k]],
		"paystyle": DATA["paystyle"],
		"shipstyle": DATA["shipstyle"].get(st, DATA["shipstyle"]["1"]),
	}
	if st == "1":
		result["sendtime"] = send_times(shop)
	else:
		result.update(three_days())
	return "获取成功", result


def ep_zitiinfo(params):
	cart = CARTS.get(p(params, "sessionid"))
	amount = totals(SHOPS[cart["shopid"]], cart["items"], "2", 0)["due"] if cart else 0
	shopid = p(params, "shopid") or (cart["shopid"] if cart else "")
	districts, groups = [], []
	for d in DATA["districts"]:
		points = [{"zitiid": z["zitiid"], "shopid": shopid, "zitiname": z["zitiname"]}
				  for z in DATA["zitipoints"] if z["districtid"] == d["districtid"]]
		if points:
			districts.append(d)
			groups.append(points)
	result = {"orderamount": money(amount), "district": districts, "zitiposition": groups}
	result.update(three_days())
	return "获取成功", result


def ep_takeorder(params):
	user = need_user(params)
	cart = need_cart(params, user)
	shop = SHOPS[cart["shopid"]]
	if p(params, "shopid") and p(params, "shopid") != shop["shopid"]:
		raise Fail("购物车与商户不符")
	shipstyle, paystyle = p(params, "shipstyle") or "1", p(params, "paystyle")
	senddate, sendtime = p(params, "senddate"), p(params, "sendtime")
	if paystyle not in DATA["paystyle"]:
		raise Fail("请选择支付方式")
	if shipstyle == "1":
		a = user_address(user, p(params, "addressid"))
		name, phone, address = a["name"], a["phone"], a["address"]
	elif shipstyle == "2":
		name, phone = p(params, "name"), p(params, "phone")
		if not name or not phone:
			raise Fail("请填写自提人姓名和电话")
		point = [z for z in DATA["zitipoints"] if z["zitiid"] == p(params, "zitiid")]
		districtid = p(params, "districtid")
		if not point or (districtid and districtid != point[0]["districtid"]):
			raise Fail("请选择自提点")
		district = [d for d in DATA["districts"] if d["districtid"] == point[0]["districtid"]][0]
		address = district["districtname"] + " " + point[0]["zitiname"]
		if shop["servicetype"] != "1" and not (senddate and sendtime):
			raise Fail("请选择自提时间")
	else:
		raise Fail("请选择配送方式")
	ticket = None
	if p(params, "ticketid") not in ("", "0"):
		ticket = user_ticket(user, shop, "ticketid", p(params, "ticketid"))
	if not sendtime or sendtime == "0":
		sendtime = "尽快送达" if shipstyle == "1" else "尽快自提"
	elif senddate:
		sendtime = senddate + " " + sendtime
	if p(params, "piao") and "piao" not in shop:
		raise Fail("该商户不提供发票")
	now = datetime.now().strftime("%Y-%m-%d %H:%M")
	online = paystyle != "3"
	order = finish_order({
		"orderid": next_id(ORDERS, "orderid"), "uid": user["uid"], "shopid": shop["shopid"], "ordertime": now,
		"items": cart["items"], "shipstyle": shipstyle, "paystyle": paystyle, "paystatus": "0",
		"orderstatus": "待付款" if online else "待接单", "name": name, "phone": phone, "address": address,
		"sendtime": sendtime, "ticketvalue": float(ticket["ticketvalue"]) if ticket else 0, "piao": p(params, "piao"),
		"statuslist": [{"ordertext": "订单已提交", "text": "请尽快完成支付" if online else "请耐心等待商家接单",
						"time": now}],
	})
	ORDERS.append(order)
	if ticket:
		ticket["used"] = 1
	for i in cart["items"]:
		GOODS[i["goodsid"]][1]["hassale"] += i["buynumber"]
	del CARTS[p(params, "sessionid")]
	return "下单成功", pay_info(order)


def user_order(params):
	uid = need_user(params)["uid"]
	for o in ORDERS:
		if o["orderid"] == p(params, "orderid") and o["uid"] == uid:
			return o
	raise Fail("订单不存在")


def ep_countinepay(params):
	order = user_order(params)
	if order["paystatus"] != "0" or order["paystyle"] == "3":
		raise Fail("该订单无需在线支付")
	return "获取成功", pay_info(order)


def ep_orderlist(params):
	uid = need_user(params)["uid"]
	return "获取成功", [{
		"orderid": o["orderid"], "shopname": SHOPS[o["shopid"]]["shopname"],
		"shoppic": IMG_URL + "shop%s.png" % o["shopid"], "orderamount": o["orderamount"],
		"ordertime": o["ordertime"], "paystatus": o["paystatus"], "paystyle": o["paystyle"],
		"orderstatus": o["orderstatus"],
	} for o in sorted(ORDERS, key=lambda o: -int(o["orderid"])) if o["uid"] == uid]


def ep_orderdetail(params):
	o = user_order(params)
	fees = o["fees"]
	result = {key: o[key] for key in ("ordersn", "paystatus", "paystyle", "statuslist", "piao", "orderamount",
									  "name", "phone", "address", "sendtime")}
	result.update({key: money(fees[key]) for key in ("boxfee", "shipfee", "jian", "mian", "quan")})
	result["discountamount"] = money(fees["discount"])
	result["goodslist"] = goods_rows(o["items"])
	return "获取成功", result


ENDPOINTS = {name[3:] + ".php": fn for name, fn in list(globals().items()) if name.startswith("ep_")}


# ---------------------------------------------------------------- files

def png(name):
	"""A small solid-colour PNG, its colour taken from the name."""
	w, h = (320, 160) if name.startswith(("banner", "adv")) or name.endswith("_big") else (64, 64)
	c = zlib.crc32(name.encode("utf-8"))
	raw = (b"\x00" + bytes([0x60 + (c & 0x7f), 0x60 + ((c >> 8) & 0x7f), 0x60 + ((c >> 16) & 0x7f)]) * w) * h

	def chunk(kind, body):
		return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xffffffff)

	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
			+ chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


AGREEMENT = """<!DOCTYPE html><html><head><meta charset="utf-8"><title>筷好味用户服务协议</title></head>
<body><h3>筷好味用户服务协议</h3><p>订单的商品与配送服务由商户提供。客服电话：400-123-4567</p></body></html>
"""


# ---------------------------------------------------------------- http

class Handler(BaseHTTPRequestHandler):
	protocol_version = "HTTP/1.1"

	def send(self, status, body, ctype):
		self.send_response(status)
		self.send_header("Content-Type", ctype)
		self.send_header("Content-Length", str(len(body)))
		self.end_headers()
		self.wfile.write(body)

	def send_json(self, code, message, result, status=200):
		body = json.dumps({"code": code, "message": message, "result": result}, ensure_ascii=False)
		self.send(status, body.encode("utf-8"), "application/json; charset=utf-8")

	def do_GET(self):
		self.handle_request(b"")

	def do_POST(self):
		self.handle_request(self.rfile.read(int(self.headers.get("Content-Length") or 0)))

	def handle_request(self, body):
		"""Query string and form-encoded body parameters (the app's RequestParams sends both)."""
		url = urlsplit(self.path)
		try:
			params = {k: v[-1] for k, v in parse_qs(url.query + "&" + body.decode("utf-8"),
													keep_blank_values=True).items()}
		except UnicodeDecodeError:
			return self.send_json(1, "参数错误", "", 400)
		if url.path == "/debug/authcode":
			with LOCK:
				code = AUTHCODES.get(params.get("phone", ""))
			return self.send_json(1, "没有发送过验证码", "") if code is None else self.send_json(0, "获取成功", code)
		name = url.path[len(ROOT):] if url.path.startswith(ROOT) else ""
		if name.startswith("img/") and name.endswith(".png"):
			return self.send(200, png(name[4:-4]), "image/png")
		if name == "ageeWord.html":
			return self.send(200, AGREEMENT.encode("utf-8"), "text/html; charset=utf-8")
		if name == "download/kuaihaowei.apk":
			data = ("筷好味 %s (stand-in update file, not an installable apk)\n" % DATA["version"]["latest"])
			return self.send(200, data.encode("utf-8"), "application/vnd.android.package-archive")
		fn = ENDPOINTS.get(name)
		if fn is None:
			return self.send_json(1, "接口不存在", "", 404)
		v = p(params, "version")
		if v and version_tuple(v) < version_tuple(DATA["version"]["min"]):
			return self.send_json(101, "客户端版本太低", {"url": DATA["version"]["updateurl"]})
		try:
			with LOCK:
				message, result = fn(params)
		except Fail as e:
			return self.send_json(1, str(e), "")
		self.send_json(0, message, result)


def main():
	port = int(sys.argv[1]) if len(sys.argv) > 1 else 18089
	server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
	server.daemon_threads = True
	log("shop server stand-in on 127.0.0.1:%d" % port)
	try:
		server.serve_forever()
	except KeyboardInterrupt:
		pass


if __name__ == "__main__":
	main()
