#!/usr/bin/env python3
# -*- coding: utf-8 -*-
"""Stand-in for the shop's server (the app's .../app/testserver/*.php endpoints).

The real shop server can't be had, so this small replacement answers the app's requests from
the seed data in data.json beside it, keeping its state (users, carts, orders, addresses,
collections, vouchers, feedback, auth codes) in memory while it runs.

Run: python3 stubs/server/server.py [port]   (default 18089, listens on 127.0.0.1)
The app keeps its URLs (shop.example, api.example, ...); the JVM's http.proxyHost/http.proxyPort
send them here as absolute URLs, so only the path part of each request is used.
The last auth code sent to a phone is printed to stderr and served by GET /debug/authcode?phone=...
"""

import io
import json
import math
import os
import random
import struct
import sys
import threading
import time
import zipfile
import zlib
from datetime import date, datetime, timedelta
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

ROOT = "/app/testserver/"
IMG_URL = "http://shop.example/app/testserver/img/"
HERE = os.path.dirname(os.path.abspath(__file__))

with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
	DATA = json.load(f)

LOCK = threading.Lock()
SHOPS = {s["shopid"]: s for s in DATA["shops"]}
GOODS = {}  # goodsid -> (shop, goods)
for _s in DATA["shops"]:
	for _c in _s["classes"]:
		for _g in _c["goods"]:
			GOODS[_g["goodsid"]] = (_s, _g)
USERS = DATA["users"]
ADDRESSES = DATA["addresses"]
COLLECTIONS = DATA["collections"]
TICKETS = DATA["tickets"]
ORDERS = DATA["orders"]
CARTS = {}  # sessionid -> cart
AUTHCODES = {}  # phone -> {"code", "type"}
FEEDBACK = []


class Fail(Exception):
	"""Answer code 1 with this message."""


def log(msg):
	sys.stderr.write("[server] %s\n" % msg)
	sys.stderr.flush()


# ---------------------------------------------------------------- helpers

def p(params, name):
	"""A parameter's value, "" when absent or the Java text "null"."""
	v = params.get(name, "")
	return "" if v == "null" else v.strip()


def money(x):
	return "%.2f" % x


def version_tuple(v):
	try:
		return tuple(int(x) for x in v.split("."))
	except ValueError:
		return ()


def find_user(uid):
	for u in USERS:
		if uid and u["uid"] == uid:
			return u
	return None


def need_user(params):
	user = find_user(p(params, "uid"))
	if user is None:
		raise Fail("请先登录")
	return user


def need_shop(params):
	shop = SHOPS.get(p(params, "shopid"))
	if shop is None:
		raise Fail("商户不存在")
	return shop


def actives(shop, t):
	return [a for a in shop["shopactive"] if a["type"] == t]


def distance_m(lat1, lng1, lat2, lng2):
	r = 6371000.0
	f1, f2 = math.radians(lat1), math.radians(lat2)
	df, dl = f2 - f1, math.radians(lng2 - lng1)
	a = math.sin(df / 2) ** 2 + math.cos(f1) * math.cos(f2) * math.sin(dl / 2) ** 2
	return 2 * r * math.asin(math.sqrt(a))


def position(params):
	try:
		return float(p(params, "lat")), float(p(params, "lng"))
	except ValueError:
		return None


def shop_row(shop, dist=None):
	"""A shop in the shape ShopInfo.parseShopList and MyCollectionActivity read."""
	row = {
		"shopid": shop["shopid"],
		"shopname": shop["shopname"],
		"shopscore": shop["shopscore"],
		"shopimg": IMG_URL + "shop%s.png" % shop["shopid"],
		"jian": 1 if actives(shop, 1) else 0,
		"mian": 1 if actives(shop, 2) else 0,
		"quan": 1 if actives(shop, 3) else 0,
		"piao": 1 if actives(shop, 4) else 0,
		"onbussiness": shop["onbussiness"],
		"hassale": shop["hassale"],
		"sendupprice": shop["sendupprice"],
		"shippingfee": shop["shippingfee"],
		"avgsendtime": shop["avgsendtime"],
		"discountpercent": shop["discountpercent"],
	}
	if dist is not None:
		row["distance"] = int(dist)
	return row


def goods_row(g):
	return {
		"goodsid": g["goodsid"],
		"goodsname": g["goodsname"],
		"goodsprice": g["goodsprice"],
		"goodspic": IMG_URL + "goods%s.png" % g["goodsid"],
		"goodsbigpic": IMG_URL + "goods%s_big.png" % g["goodsid"],
		"hassale": str(g["hassale"]),
		"soldout": g["soldout"],
	}


def cart_amount(shop, items):
	"""Goods total after the shop's discount, as GoodsActivity shows it (cut to 0.1)."""
	total = sum(float(GOODS[i["goodsid"]][1]["goodsprice"]) * i["buynumber"] for i in items)
	d = float(shop["discountpercent"])
	return total, (total if d == 1 else math.floor(total * d * 10) / 10)


def totals(shop, items, shipstyle, ticketvalue):
	"""Fees and discounts of a cart: amount due for the ship style (1 delivery, 2 pickup)."""
	total, amount = cart_amount(shop, items)
	jian = 0
	for a in actives(shop, 1):
		if amount >= a["full"]:
			jian = max(jian, a["price"])
	shipfee = shop["shippingfee"] if shipstyle == "1" else 0
	mian = 0
	for a in actives(shop, 2):
		if amount >= a["full"]:
			mian = shipfee
	due = amount + shipfee - jian - mian - ticketvalue
	return {
		"total": total, "amount": amount, "boxfee": 0, "shipfee": shipfee, "jian": jian,
		"mian": mian, "quan": ticketvalue, "due": max(0, round(due, 2)),
		"discount": round(total - amount, 2) + jian + mian + ticketvalue,
	}


def need_cart(params, user):
	cart = CARTS.get(p(params, "sessionid"))
	if cart is None or cart["uid"] != user["uid"]:
		raise Fail("购物车已失效，请重新选择商品")
	return cart


def user_ticket(user, servicetype, key, value):
	"""The user's usable voucher of the servicetype whose key (ticketsn/ticketid) is value."""
	for t in TICKETS:
		if t[key] == value and t["uid"] == user["uid"]:
			if t["used"]:
				raise Fail("该代金券已使用")
			if t["expdate"] < date.today().isoformat():
				raise Fail("该代金券已过期")
			if t["type"] != servicetype:
				raise Fail("该代金券不能用于此类服务")
			return t
	raise Fail("代金券不存在")


def day_times(day, start_after):
	"""Hourly slots 09:00-20:00 of a day, those starting after start_after."""
	times = []
	for h in range(9, 20):
		slot = datetime(day.year, day.month, day.day, h)
		if slot > start_after:
			times.append({"addtime": "%02d:00" % h, "showtime": "%02d:00-%02d:00" % (h, h + 1)})
	return {"date": day.isoformat(), "time": times}


def three_days():
	now = datetime.now()
	today = now.date()
	later = now + timedelta(hours=1)
	return {
		"today": day_times(today, later),
		"secondday": day_times(today + timedelta(days=1), later),
		"thirdday": day_times(today + timedelta(days=2), later),
	}


def send_times(shop):
	"""Delivery times of today for servicetype 1: "0" as soon as possible, then half hours."""
	result = {"0": "尽快送达"}
	now = datetime.now() + timedelta(minutes=30)
	for span in shop["bussinesstime"].values():
		if not span:
			continue
		a, b = span.split("-")
		t = datetime.combine(now.date(), datetime.strptime(a, "%H:%M").time())
		end = datetime.combine(now.date(), datetime.strptime(b, "%H:%M").time())
		while t <= end:
			if t > now:
				result[t.strftime("%H:%M")] = t.strftime("%H:%M")
			t += timedelta(minutes=30)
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
	sent = AUTHCODES.get(phone)
	if not code or sent is None or sent["code"] != code:
		raise Fail("验证码错误")
	del AUTHCODES[phone]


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
	shop = SHOPS[order["shopid"]]
	t = totals(shop, order["items"], order["shipstyle"], order["ticketvalue"])
	order["ordersn"] = order["ordertime"][:10].replace("-", "") + "%06d" % int(order["orderid"])
	order["orderamount"] = money(t["due"])
	order["fees"] = t
	return order


for _o in ORDERS:
	finish_order(_o)


# ---------------------------------------------------------------- endpoints

def ep_piclist(params):
	return "获取成功", DATA["piclist"]


def ep_advpiclist(params):
	return "获取成功", DATA["advpiclist"].get(p(params, "servicetype"), [])


def ep_sort(params):
	st = p(params, "servicetype")
	if st not in DATA["shopclas"]:
		raise Fail("服务类型错误")
	return "获取成功", {"shopclas": DATA["shopclas"][st], "sort": DATA["sort"], "boon": DATA["boon"]}


def shops_near(params):
	st = p(params, "servicetype")
	pos = position(params)
	if pos is None:
		raise Fail("请先选择地址")
	near = []
	for s in DATA["shops"]:
		if s["servicetype"] != st:
			continue
		d = distance_m(pos[0], pos[1], s["lat"], s["lng"])
		if d <= DATA["reach_km"] * 1000:
			near.append((s, d))
	return near


def ep_getshoplist(params):
	near = shops_near(params)
	if not near:
		raise Fail("当前位置附近没有商户")
	clas = p(params, "shopclas")
	if clas and clas != "0":
		near = [x for x in near if x[0]["shopclas"] == clas]
	boon = p(params, "boon")
	flag = {"1": "jian", "2": "quan", "3": "piao"}.get(boon)
	rows = [(shop_row(s, d), s) for s, d in near]
	if flag:
		rows = [x for x in rows if x[0][flag]]
	elif boon == "4":
		rows = [x for x in rows if x[0]["mian"] or x[1]["shippingfee"] == 0]
	sort = p(params, "sort")
	keys = {
		"2": lambda x: -x[0]["hassale"],
		"3": lambda x: x[0]["distance"],
		"4": lambda x: (-x[0]["shopscore"], x[0]["distance"]),
		"5": lambda x: x[0]["sendupprice"],
	}
	rows.sort(key=keys.get(sort, lambda x: (-x[0]["onbussiness"], int(x[0]["shopid"]))))
	try:
		page = max(1, int(p(params, "page") or 1))
		size = max(1, int(p(params, "pagesize") or 10))
	except ValueError:
		raise Fail("参数错误")
	part = rows[(page - 1) * size:page * size]
	return "获取成功", {"totalcount": len(rows), "shoplist": [r for r, s in part]}


def ep_serchshoplist(params):
	name = p(params, "shopname")
	if not name:
		raise Fail("门店名称不能为空")
	found = [(shop_row(s, d)) for s, d in shops_near(params) if name in s["shopname"]]
	if not found:
		raise Fail("没有找到相关商户")
	found.sort(key=lambda r: r["distance"])
	return "获取成功", {"totalcount": len(found), "shoplist": found}


def ep_getshopgoods(params):
	shop = need_shop(params)
	return "获取成功", [{"cat_id": c["cat_id"], "cat_name": c["cat_name"],
						"goodslist": [goods_row(g) for g in c["goods"]]} for c in shop["classes"]]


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
	total, amount = cart_amount(shop, items)
	if total < shop["sendupprice"]:
		raise Fail("未达到起送价%d元" % shop["sendupprice"])
	sessionid = "%x%04x" % (int(time.time() * 1000), random.randint(0, 0xffff))
	CARTS[sessionid] = {"uid": user["uid"], "shopid": shop["shopid"], "servicetype": shop["servicetype"],
						"items": items}
	goodslist = []
	for i in items:
		row = goods_row(GOODS[i["goodsid"]][1])
		row["buynumber"] = str(i["buynumber"])
		goodslist.append(row)
	return "添加成功", {"sessionid": sessionid, "shopid": shop["shopid"], "goodslist": goodslist,
					"orderamount": money(amount)}


def ep_shopinfo(params):
	shop = need_shop(params)
	uid = p(params, "uid")
	has = any(c["uid"] == uid and c["shopid"] == shop["shopid"] for c in COLLECTIONS)
	return "获取成功", {
		"shopname": shop["shopname"],
		"shopclas": DATA["shopclas"][shop["servicetype"]].get(shop["shopclas"], ""),
		"shopscore": shop["shopscore"],
		"shoppic": IMG_URL + "shop%s.png" % shop["shopid"],
		"hascollection": 1 if has else 0,
		"onbussiness": shop["onbussiness"],
		"avgsendtime": str(shop["avgsendtime"]),
		"sendupprice": str(shop["sendupprice"]),
		"shippingfee": str(shop["shippingfee"]),
		"shopnotice": shop["shopnotice"],
		"shopaddress": shop["shopaddress"],
		"bussinesstime": shop["bussinesstime"],
		"shopactive": [{"type": a["type"], "activename": a["activename"]} for a in shop["shopactive"]],
	}


def ep_shopcollection(params):
	user = need_user(params)
	shop = need_shop(params)
	for c in COLLECTIONS:
		if c["uid"] == user["uid"] and c["shopid"] == shop["shopid"]:
			raise Fail("已收藏过该商户")
	COLLECTIONS.append({"uid": user["uid"], "shopid": shop["shopid"]})
	return "收藏成功", ""


def ep_shopuncollection(params):
	user = need_user(params)
	shop = need_shop(params)
	for c in COLLECTIONS:
		if c["uid"] == user["uid"] and c["shopid"] == shop["shopid"]:
			COLLECTIONS.remove(c)
			return "取消收藏成功", ""
	raise Fail("尚未收藏该商户")


def ep_collectionshoplist(params):
	user = need_user(params)
	st = p(params, "type")
	rows = [shop_row(SHOPS[c["shopid"]]) for c in COLLECTIONS
			if c["uid"] == user["uid"] and SHOPS[c["shopid"]]["servicetype"] == st]
	return "获取成功", rows


def ep_login(params):
	for u in USERS:
		if u["phone"] == p(params, "username") and u["password"] == params.get("password"):
			return "登录成功", {"uid": u["uid"], "phone": u["phone"]}
	raise Fail("用户名或密码错误")


def ep_sendauthcode(params):
	phone = p(params, "phone")
	check_phone(phone)
	kind = p(params, "type")
	known = any(u["phone"] == phone for u in USERS)
	if kind == "1" and known:
		raise Fail("该手机号已注册")
	if kind == "2" and not known:
		raise Fail("该手机号尚未注册")
	if kind not in ("1", "2"):
		raise Fail("参数错误")
	voice = p(params, "codetype") == "2"
	code = "%06d" % random.randint(0, 999999)
	AUTHCODES[phone] = {"code": code, "type": kind}
	log("authcode phone=%s code=%s (%s, type %s)" % (phone, code, "voice" if voice else "sms", kind))
	return ("语音验证码已发送，请注意接听" if voice else "验证码已发送，请注意查收短信"), ""


def ep_register(params):
	phone = p(params, "phone") or p(params, "username")
	password = params.get("password", "")
	check_phone(phone)
	if not password:
		raise Fail("密码不能为空")
	if any(u["phone"] == phone for u in USERS):
		raise Fail("该手机号已注册")
	check_code(phone, p(params, "authcode"))
	uid = str(max(int(u["uid"]) for u in USERS) + 1)
	USERS.append({"uid": uid, "phone": phone, "password": password})
	return "注册成功", {"uid": uid, "phone": phone}


def ep_resetpassword(params):
	phone = p(params, "username") or p(params, "phone")
	password = params.get("password", "")
	user = None
	for u in USERS:
		if u["phone"] == phone:
			user = u
	if user is None:
		raise Fail("该手机号尚未注册")
	if not password:
		raise Fail("密码不能为空")
	check_code(phone, p(params, "authcode"))
	user["password"] = password
	return "密码修改成功", ""


def ep_feedback(params):
	text = p(params, "text")
	if not text:
		raise Fail("意见反馈不能为空")
	FEEDBACK.append({"uid": p(params, "uid"), "phone": p(params, "phone"), "text": text,
					 "time": datetime.now().strftime("%Y-%m-%d %H:%M")})
	log("feedback #%d: %s" % (len(FEEDBACK), text))
	return "感谢您的反馈", ""


def ep_checkupdate(params):
	v = DATA["version"]
	if version_tuple(p(params, "version")) >= version_tuple(v["latest"]):
		return "当前已是最新版本", ""
	return "发现新版本", {"v": v["latest"], "updateurl": v["updateurl"], "updatedesc": v["updatedesc"]}


def ep_getaddresslist(params):
	user = need_user(params)
	return "获取成功", [address_row(a) for a in ADDRESSES if a["uid"] == user["uid"]]


def address_fields(params):
	name, phone, address = p(params, "name"), p(params, "phone"), p(params, "address")
	if not name:
		raise Fail("名称不能为空")
	if not phone:
		raise Fail("联系电话不能为空")
	if not address:
		raise Fail("地址不能为空")
	return {"name": name, "phone": phone, "address": address}


def ep_addaddress(params):
	user = need_user(params)
	a = address_fields(params)
	a["addressid"] = str(max([int(x["addressid"]) for x in ADDRESSES] + [0]) + 1)
	a["uid"] = user["uid"]
	ADDRESSES.append(a)
	return "添加成功", address_row(a)


def ep_updateaddress(params):
	user = need_user(params)
	a = user_address(user, p(params, "addressid"))
	a.update(address_fields(params))
	return "修改成功", address_row(a)


def ep_deladdress(params):
	user = need_user(params)
	ADDRESSES.remove(user_address(user, p(params, "addressid")))
	return "删除成功", ""


TICKET_KEYS = {"1": "waimai", "2": "zhunchengpin", "3": "banchengpin"}


def ep_getticketlist(params):
	user = need_user(params)
	kind, clas = p(params, "type"), p(params, "clas")
	if kind not in TICKET_KEYS or clas not in ("1", "2", "3"):
		raise Fail("参数错误")
	today = date.today()
	rows = []
	for t in TICKETS:
		if t["uid"] != user["uid"] or t["type"] != kind:
			continue
		exp = date.fromisoformat(t["expdate"])
		state = "2" if t["used"] else ("3" if exp < today else "1")
		if state == clas:
			rows.append({"ticketid": t["ticketid"], "ticketsn": t["ticketsn"], "ticketname": t["ticketname"],
						 "ticketvalue": t["ticketvalue"], "expdate": t["expdate"],
						 "expday": str((exp - today).days)})
	result = {k: [] for k in TICKET_KEYS.values()}
	result[TICKET_KEYS[kind]] = rows
	return "获取成功", result


def ep_adduserticket(params):
	user = need_user(params)
	sn = p(params, "ticketsn")
	for t in TICKETS:
		if t["ticketsn"] == sn:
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
	t = user_ticket(user, cart["servicetype"], "ticketsn", p(params, "ticketsn"))
	if not actives(shop, 3):
		raise Fail("该商户不支持使用代金券")
	value = float(t["ticketvalue"])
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
	st = p(params, "servicetype") or cart["servicetype"]
	t = totals(shop, cart["items"], "1", 0)
	addrs = [a for a in ADDRESSES if a["uid"] == user["uid"]]
	activelist = []
	if t["jian"]:
		activelist.append({"type": 1, "price": t["jian"]})
	if t["mian"]:
		activelist.append({"type": 2, "price": t["mian"]})
	result = {
		"haspiao": 1 if actives(shop, 4) else 0,
		"orderamount": money(t["due"]),
		"defaultaddress": address_row(addrs[0]) if addrs else "",
		"activelist": activelist,
		"paystyle": DATA["paystyle"],
		"shipstyle": DATA["shipstyle"].get(st, DATA["shipstyle"]["1"]),
	}
	if st == "1":
		result["sendtime"] = send_times(shop)
	else:
		result.update(three_days())
	return "获取成功", result


def ep_zitiinfo(params):
	amount = 0
	cart = CARTS.get(p(params, "sessionid"))
	if cart is not None:
		amount = totals(SHOPS[cart["shopid"]], cart["items"], "2", 0)["due"]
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
	shipstyle = p(params, "shipstyle") or "1"
	paystyle = p(params, "paystyle")
	if paystyle not in DATA["paystyle"]:
		raise Fail("请选择支付方式")
	senddate = p(params, "senddate") or p(params, "zitidate")
	sendtime = p(params, "sendtime") or p(params, "zitiime") or p(params, "zititime")
	if shipstyle == "1":
		a = user_address(user, p(params, "addressid"))
		name, phone, address = a["name"], a["phone"], a["address"]
	elif shipstyle == "2":
		name, phone = p(params, "name"), p(params, "phone")
		if not name or not phone:
			raise Fail("请填写自提人姓名和电话")
		point = None
		for z in DATA["zitipoints"]:
			if z["zitiid"] == (p(params, "zitiid") or p(params, "point")):
				point = z
		districtid = p(params, "districtid") or p(params, "district")
		if point is None or (districtid and districtid != point["districtid"]):
			raise Fail("请选择自提点")
		district = [d for d in DATA["districts"] if d["districtid"] == point["districtid"]][0]
		address = district["districtname"] + " " + point["zitiname"]
		if cart["servicetype"] != "1" and not (senddate and sendtime):
			raise Fail("请选择自提时间")
	else:
		raise Fail("请选择配送方式")
	ticket = None
	if p(params, "ticketid") not in ("", "0"):
		ticket = user_ticket(user, cart["servicetype"], "ticketid", p(params, "ticketid"))
		if not actives(shop, 3):
			raise Fail("该商户不支持使用代金券")
	if not sendtime or sendtime == "0":
		sendtime = "尽快送达" if shipstyle == "1" else "尽快自提"
	elif senddate:
		sendtime = senddate + " " + sendtime
	invoice = p(params, "piao") or p(params, "invoice")
	if invoice and not actives(shop, 4):
		raise Fail("该商户不提供发票")
	now = datetime.now().strftime("%Y-%m-%d %H:%M")
	online = paystyle != "3"
	order = finish_order({
		"orderid": str(max([int(o["orderid"]) for o in ORDERS] + [0]) + 1),
		"uid": user["uid"], "shopid": shop["shopid"], "servicetype": cart["servicetype"], "ordertime": now,
		"items": cart["items"], "shipstyle": shipstyle, "paystyle": paystyle, "paystatus": "0",
		"orderstatus": "待付款" if online else "待接单", "name": name, "phone": phone, "address": address,
		"sendtime": sendtime, "remark": p(params, "remark"),
		"ticketvalue": float(ticket["ticketvalue"]) if ticket else 0, "piao": invoice,
		"statuslist": [{"ordertext": "订单已提交", "text": "请尽快完成支付" if online else "请耐心等待商家接单",
						"time": now}],
	})
	ORDERS.append(order)
	if ticket:
		ticket["used"] = 1
	for i in cart["items"]:
		GOODS[i["goodsid"]][1]["hassale"] += i["buynumber"]
		shop["hassale"] += i["buynumber"]
	del CARTS[p(params, "sessionid")]
	return "下单成功", pay_info(order)


def user_order(user, params):
	for o in ORDERS:
		if o["orderid"] == p(params, "orderid") and o["uid"] == user["uid"]:
			return o
	raise Fail("订单不存在")


def ep_countinepay(params):
	order = user_order(need_user(params), params)
	if order["paystatus"] != "0" or order["paystyle"] == "3":
		raise Fail("该订单无需在线支付")
	return "获取成功", pay_info(order)


def ep_orderlist(params):
	user = need_user(params)
	rows = []
	for o in sorted(ORDERS, key=lambda o: int(o["orderid"]), reverse=True):
		if o["uid"] != user["uid"]:
			continue
		shop = SHOPS[o["shopid"]]
		rows.append({"orderid": o["orderid"], "ordersn": o["ordersn"], "shopid": o["shopid"],
					 "shopname": shop["shopname"], "shoppic": IMG_URL + "shop%s.png" % shop["shopid"],
					 "orderamount": o["orderamount"], "ordertime": o["ordertime"], "paystatus": o["paystatus"],
					 "paystyle": o["paystyle"], "orderstatus": o["orderstatus"]})
	return "获取成功", rows


def ep_orderdetail(params):
	o = user_order(need_user(params), params)
	t = o["fees"]
	goodslist = []
	for i in o["items"]:
		row = goods_row(GOODS[i["goodsid"]][1])
		row["buynumber"] = str(i["buynumber"])
		goodslist.append(row)
	return "获取成功", {
		"orderid": o["orderid"], "ordersn": o["ordersn"], "shopname": SHOPS[o["shopid"]]["shopname"],
		"paystatus": o["paystatus"], "paystyle": o["paystyle"], "orderstatus": o["orderstatus"],
		"statuslist": o["statuslist"], "goodslist": goodslist,
		"boxfee": money(t["boxfee"]), "shipfee": money(t["shipfee"]), "jian": money(t["jian"]),
		"mian": money(t["mian"]), "quan": money(t["quan"]), "piao": o["piao"],
		"orderamount": o["orderamount"], "discountamount": money(t["discount"]),
		"name": o["name"], "phone": o["phone"], "address": o["address"], "sendtime": o["sendtime"],
	}


ENDPOINTS = {name[3:] + ".php": fn for name, fn in list(globals().items()) if name.startswith("ep_")}


# ---------------------------------------------------------------- files

def png(name):
	"""A small solid-colour PNG, its colour taken from the name."""
	w, h = (320, 160) if name.startswith(("banner", "adv")) or name.endswith("_big") else (64, 64)
	c = zlib.crc32(name.encode("utf-8"))
	rgb = bytes([0x60 + (c & 0x7f), 0x60 + ((c >> 8) & 0x7f), 0x60 + ((c >> 16) & 0x7f)])
	raw = (b"\x00" + rgb * w) * h

	def chunk(kind, body):
		return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xffffffff)

	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
			+ chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def apk():
	buf = io.BytesIO()
	with zipfile.ZipFile(buf, "w") as z:
		z.writestr("README.txt", "筷好味 %s (stand-in update file)\n" % DATA["version"]["latest"])
	return buf.getvalue()


AGREEMENT = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
<title>筷好味用户服务协议</title></head>
<body>
<h3>筷好味用户服务协议</h3>
<p>一、用户注册时应提供真实、准确的手机号码，并妥善保管账号和密码。</p>
<p>二、用户通过本平台向商户下单，订单的商品与配送服务由商户提供。</p>
<p>三、代金券仅限在有效期内、对应服务类型的订单中使用，不兑现、不找零。</p>
<p>四、如对订单有疑问，请拨打客服电话：400-123-4567。</p>
</body></html>
"""


# ---------------------------------------------------------------- http

def form(body, ctype):
	params = {}
	if ctype.startswith("multipart/form-data"):
		msg = BytesParser(policy=HTTP).parsebytes(b"Content-Type: " + ctype.encode("latin-1") + b"\r\n\r\n" + body)
		for part in msg.iter_parts():
			name = part.get_param("name", header="content-disposition")
			if name:
				params[name] = part.get_payload(decode=True).decode("utf-8")
	elif body:
		for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items():
			params[k] = v[-1]
	return params


class Handler(BaseHTTPRequestHandler):
	protocol_version = "HTTP/1.1"
	server_version = "ShopStandIn/1.0"

	def log_message(self, fmt, *args):
		log("%s %s" % (self.address_string(), fmt % args))

	def send(self, status, body, ctype, extra=None):
		self.send_response(status)
		self.send_header("Content-Type", ctype)
		self.send_header("Content-Length", str(len(body)))
		for k, v in (extra or {}).items():
			self.send_header(k, v)
		self.end_headers()
		if self.command != "HEAD":
			self.wfile.write(body)

	def send_json(self, code, message, result, status=200):
		body = json.dumps({"code": code, "message": message, "result": result}, ensure_ascii=False)
		self.send(status, body.encode("utf-8"), "application/json; charset=utf-8")

	def do_HEAD(self):
		self.do_GET()

	def do_GET(self):
		self.handle_request(b"")

	def do_POST(self):
		n = int(self.headers.get("Content-Length") or 0)
		self.handle_request(self.rfile.read(n) if n else b"")

	def handle_request(self, body):
		url = urlsplit(self.path)
		path = url.path
		params = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
		try:
			params.update(form(body, self.headers.get("Content-Type", "")))
		except (UnicodeDecodeError, ValueError):
			return self.send_json(1, "参数错误", "", 400)
		if path == "/debug/authcode":
			with LOCK:
				sent = AUTHCODES.get(params.get("phone", ""))
			if sent is None:
				return self.send_json(1, "没有发送过验证码", "")
			return self.send_json(0, "获取成功", sent["code"])
		if not path.startswith(ROOT):
			return self.send_json(1, "接口不存在", "", 404)
		name = path[len(ROOT):]
		if name.startswith("img/") and name.endswith(".png"):
			return self.send(200, png(name[4:-4]), "image/png")
		if name == "ageeWord.html":
			return self.send(200, AGREEMENT.encode("utf-8"), "text/html; charset=utf-8")
		if name == "download/kuaihaowei.apk":
			return self.send_file(apk(), "application/vnd.android.package-archive")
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

	def send_file(self, data, ctype):
		rng = self.headers.get("Range", "")
		if rng.startswith("bytes=") and rng[6:].split("-")[0].isdigit():
			start = int(rng[6:].split("-")[0])
			if start >= len(data):
				return self.send(416, b"", ctype, {"Content-Range": "bytes */%d" % len(data)})
			return self.send(206, data[start:], ctype,
							 {"Content-Range": "bytes %d-%d/%d" % (start, len(data) - 1, len(data))})
		self.send(200, data, ctype)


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
