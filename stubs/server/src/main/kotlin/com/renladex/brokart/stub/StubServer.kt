// Stand-in for the shop's backend, which can't be had: a small in-memory HTTP server that answers
// the app's ApiInterface calls (POST /<methodName>, form-encoded, JSON replies) from its own state.
package com.renladex.brokart.stub

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Clock
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Binds 127.0.0.1:[port] (0 = any free port) on [start]. Every instance loads its own fresh state
 * from seed.json. The state below is public so tests can read and change it; requests are served
 * while holding this object's monitor, so synchronize on the server when changing it mid-test.
 */
class StubServer(private val port: Int = 8080) {

    val users: MutableMap<String, User>
    val products: MutableMap<String, Product>
    val categories: MutableMap<String, Category>
    val bannerImages: MutableList<String>
    /** Cart lines per user id. */
    val carts: MutableMap<String, MutableList<CartLine>> = LinkedHashMap()
    /** Wish-list entries per user id. */
    val wishLists: MutableMap<String, MutableList<WishListEntry>> = LinkedHashMap()
    /** Every user's orders, oldest first. */
    val orders: MutableList<Order> = ArrayList()
    val timeSlots: MutableMap<String, TimeSlot>
    val deliveryTypes: MutableMap<String, DeliveryType>
    val servedPincodes: MutableSet<String>
    /** "HH:mm", local time: orders are refused once the current minute is after it. */
    var orderCutoff: String
    /** CMS pages by cms_type (1 privacy policy, 3 about us), as HTML. */
    val cmsPages: MutableMap<Int, String>
    /** Uploaded profile images by "<userId>-<filename>". */
    val uploads: MutableMap<String, Upload> = LinkedHashMap()
    /** The time used for the order cutoff and order dates. */
    var clock: Clock = Clock.systemDefaultZone()

    private val otpCodes = HashMap<String, String>()
    private val smsLog = HashMap<String, String>()
    private var nextId = 1000
    private val random = SecureRandom()
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    init {
        val seed = Seed.load()
        users = LinkedHashMap(seed.users.associateBy { it.id })
        products = LinkedHashMap(seed.products.associateBy { it.id })
        categories = LinkedHashMap(seed.categories.associateBy { it.id })
        bannerImages = ArrayList(seed.bannerImages)
        timeSlots = LinkedHashMap(seed.timeSlots.associateBy { it.id })
        deliveryTypes = LinkedHashMap(seed.deliveryTypes.associateBy { it.id })
        servedPincodes = LinkedHashSet(seed.servedPincodes)
        orderCutoff = seed.orderCutoff
        cmsPages = LinkedHashMap(seed.cms)
    }

    /** "http://127.0.0.1:<actual port>/"; only valid once started. */
    val url: String
        get() = "http://127.0.0.1:${server?.address?.port ?: throw IllegalStateException("not started")}/"

    fun start(): StubServer {
        check(server == null) { "already started" }
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "brokart-stub").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        http.createContext("/") { handle(it) }
        http.executor = pool
        http.start()
        server = http
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /** The last SMS text sent to [phone], e.g. "Your code is 4821", or null if none was sent. */
    fun lastSms(phone: String): String? = synchronized(this) { smsLog[phone] }

    // ---- HTTP plumbing ------------------------------------------------------------------------

    private class Part(val name: String, val filename: String?, val contentType: String?, val data: ByteArray)

    private class Request(val params: Map<String, String>, val parts: List<Part>, val base: String) {
        operator fun get(name: String): String = params[name] ?: ""
    }

    private val routes: Map<String, (Request) -> Map<String, Any?>> = mapOf(
        "verifyEntryCode" to { _ -> fail("Entry code is not valid") },
        "createAccount" to this::createAccount, "login" to this::login,
        "forgotPassword" to this::forgotPassword, "userVerification" to this::userVerification,
        "resendOtp" to this::resendOtp, "updateToken" to this::updateToken,
        "getCategoryList" to this::getCategoryList, "getProductList" to this::getProductList,
        "getProductDetails" to this::getProductDetails, "search" to this::search,
        "addToCart" to this::addToCart, "listCart" to this::listCart, "updateCart" to this::updateCart,
        "removeFromCart" to this::removeFromCart, "addToWishList" to this::addToWishList,
        "removeFromWishList" to this::removeFromWishList, "getWishList" to this::getWishList,
        "orderSummary" to this::orderSummary, "placeOrder" to this::placeOrder,
        "getOrderList" to this::getOrderList, "profile" to this::profile,
        "updateProfile" to this::updateProfile, "cms" to this::cms
    )

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val get = ex.requestMethod == "GET" || ex.requestMethod == "HEAD"
            when {
                get && path.startsWith("/images/") -> serveImage(ex, path.removePrefix("/images/"))
                get && path.startsWith("/uploads/") -> {
                    val upload = synchronized(this) { uploads[path.removePrefix("/uploads/")] }
                    if (upload == null) sendJson(ex, 404, fail("Not found: $path"))
                    else sendBytes(ex, 200, upload.contentType, upload.bytes)
                }
                else -> {
                    val route = routes[path.trim('/')]
                    if (route == null) sendJson(ex, 404, fail("Not found: $path"))
                    else if (ex.requestMethod != "POST") sendJson(ex, 405, fail("Use POST for $path"))
                    else {
                        val request = readRequest(ex)
                        val reply = synchronized(this) { route(request) }
                        println("[stub] POST $path -> ${reply["status"]}: ${reply["message"]}")
                        sendJson(ex, 200, reply)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            try { sendJson(ex, 500, fail("Server error: $e")) } catch (ignored: Exception) { }
        } finally {
            ex.close()
        }
    }

    private fun readRequest(ex: HttpExchange): Request {
        val body = ex.requestBody.readBytes()
        val params = LinkedHashMap<String, String>()
        ex.requestURI.rawQuery?.let { parseForm(it, params) }
        val contentType = ex.requestHeaders.getFirst("Content-Type") ?: ""
        var parts = emptyList<Part>()
        if (contentType.startsWith("multipart/", ignoreCase = true)) {
            parts = parseMultipart(body, contentType)
            for (part in parts) if (part.filename == null) params[part.name] = String(part.data, Charsets.UTF_8)
        } else {
            parseForm(String(body, Charsets.UTF_8), params)
        }
        val host = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}"
        return Request(params, parts, "http://$host/")
    }

    private fun parseForm(text: String, into: MutableMap<String, String>) {
        for (pair in text.split('&')) {
            if (pair.isEmpty()) continue
            val eq = pair.indexOf('=')
            val key = if (eq < 0) pair else pair.substring(0, eq)
            val value = if (eq < 0) "" else pair.substring(eq + 1)
            into[URLDecoder.decode(key, "UTF-8")] = URLDecoder.decode(value, "UTF-8")
        }
    }

    /** Splits a multipart body on its boundary, working on bytes so file parts stay intact. */
    private fun parseMultipart(body: ByteArray, contentType: String): List<Part> {
        val boundary = contentType.split(';').map { it.trim() }
            .firstOrNull { it.startsWith("boundary=", ignoreCase = true) }
            ?.substringAfter('=')?.trim('"') ?: return emptyList()
        val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val nextDelimiter = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
        val blankLine = "\r\n\r\n".toByteArray(Charsets.ISO_8859_1)
        val parts = ArrayList<Part>()
        var pos = indexOf(body, delimiter, 0)
        while (pos >= 0) {
            var start = pos + delimiter.size
            if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
            if (start + 1 < body.size && body[start] == '\r'.code.toByte() && body[start + 1] == '\n'.code.toByte()) start += 2
            val end = indexOf(body, nextDelimiter, start)
            if (end < 0) break
            val headerEnd = indexOf(body, blankLine, start)
            if (headerEnd in 0 until end) {
                val headers = String(body, start, headerEnd - start, Charsets.UTF_8).split("\r\n")
                val disposition = headers.firstOrNull { it.startsWith("content-disposition:", true) } ?: ""
                val name = Regex("(?:^|;)\\s*name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                val filename = Regex("(?:^|;)\\s*filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                val type = headers.firstOrNull { it.startsWith("content-type:", true) }?.substringAfter(':')?.trim()
                if (name != null) parts += Part(name, filename, type, body.copyOfRange(headerEnd + blankLine.size, end))
            }
            pos = end + 2
        }
        return parts
    }

    private fun indexOf(haystack: ByteArray, needle: ByteArray, from: Int): Int {
        outer@ for (i in from..haystack.size - needle.size) {
            for (j in needle.indices) if (haystack[i + j] != needle[j]) continue@outer
            return i
        }
        return -1
    }

    private fun serveImage(ex: HttpExchange, name: String) {
        val stream = if (name.matches(Regex("[A-Za-z0-9_-]+\\.png"))) javaClass.getResourceAsStream("/images/$name") else null
        if (stream == null) sendJson(ex, 404, fail("Image not found: $name"))
        else sendBytes(ex, 200, "image/png", stream.use { it.readBytes() })
    }

    private fun sendJson(ex: HttpExchange, code: Int, reply: Map<String, Any?>) =
        sendBytes(ex, code, "application/json; charset=utf-8", gson.toJson(reply).toByteArray(Charsets.UTF_8))

    private fun sendBytes(ex: HttpExchange, code: Int, contentType: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", contentType)
        if (ex.requestMethod == "HEAD") {
            ex.sendResponseHeaders(code, -1)
        } else {
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.write(bytes)
        }
    }

    // ---- Replies and helpers ------------------------------------------------------------------

    private fun ok(message: String, data: Any? = null): Map<String, Any?> = reply("success", message, data)
    private fun fail(message: String): Map<String, Any?> = reply("error", message, null)
    private fun reply(status: String, message: String, data: Any?): Map<String, Any?> =
        linkedMapOf<String, Any?>("status" to status, "message" to message).also { if (data != null) it["data"] = data }

    private fun newId(): Int = nextId++
    private fun userByPhone(phone: String) = users.values.firstOrNull { it.phone == phone.trim() }
    private fun user(r: Request) = users[r["user_id"].trim()]
    private fun round2(v: Double) = Math.round(v * 100) / 100.0
    private fun fmt(v: Double) = if (v == Math.floor(v)) v.toLong().toString() else v.toString()
    private fun base64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray(Charsets.UTF_8))
    private fun imageUrl(base: String, name: String) = "${base}images/$name.png"
    private fun userImageUrl(base: String, u: User) =
        if (u.image.isEmpty() || u.image.startsWith("http")) u.image else base + u.image

    private fun sendOtp(phone: String) {
        val code = (1000 + random.nextInt(9000)).toString()
        otpCodes[phone] = code
        smsLog[phone] = "Your code is $code"
        println("$phone: Your code is $code")
    }

    /** login/Data and profile/Data share these fields; the address goes out as Base64. */
    private fun userJson(u: User, base: String) = linkedMapOf<String, Any?>(
        "user_id" to u.id, "name" to u.name, "user_phone" to u.phone, "user_address" to base64(u.address),
        "user_pincode" to u.pincode, "user_image" to userImageUrl(base, u), "user_status" to u.status
    )

    private fun productJson(p: Product, base: String, amountAsText: Boolean) = linkedMapOf<String, Any?>(
        "product_id" to p.id, "product_name" to p.name, "product_image" to imageUrl(base, p.image),
        "product_amount" to (if (amountAsText) p.price.toString() else p.price),
        "product_unit" to p.unit, "stock_status" to p.stockStatus
    )

    private fun quantityError(p: Product, text: String): String? {
        val q = text.trim().toDoubleOrNull() ?: return "Invalid quantity"
        val limited = p.maximum > 0
        if (q > 0 && q >= p.minimum - 1e-9 && (!limited || q <= p.maximum + 1e-9)) return null
        return if (limited) "Quantity must be between ${fmt(p.minimum)} and ${fmt(p.maximum)}"
        else "Quantity must be at least ${fmt(p.minimum)}"
    }

    /** The user's cart lines whose products still exist. */
    private fun cartLines(u: User): List<Pair<CartLine, Product>> =
        carts[u.id].orEmpty().mapNotNull { line -> products[line.productId]?.let { line to it } }

    private fun cartTotal(u: User) = round2(cartLines(u).sumOf { (line, p) -> p.price * line.quantity })

    private fun isPastCutoff() =
        LocalTime.now(clock).truncatedTo(ChronoUnit.MINUTES).isAfter(LocalTime.parse(orderCutoff.trim()))

    // ---- Accounts -----------------------------------------------------------------------------

    private fun createAccount(r: Request): Map<String, Any?> {
        val name = r["name"].trim()
        val phone = r["phone_number"].trim()
        if (name.isEmpty() || phone.isEmpty() || r["password"].isEmpty())
            return fail("Name, phone number and password are required")
        if (userByPhone(phone) != null) return fail("Phone number already registered")
        val u = User(newId().toString(), name, phone, r["password"])
        users[u.id] = u
        sendOtp(phone)
        return ok("Account created", linkedMapOf(
            "name" to u.name, "user_phone" to u.phone, "user_status" to u.status.toString(), "user_id" to u.id
        ))
    }

    private fun login(r: Request): Map<String, Any?> {
        val u = userByPhone(r["phone_number"])
        if (u == null || u.password != r["password"]) return fail("Invalid phone number or password")
        if (u.blocked) return fail("Your account is blocked")
        if (u.status == 0) {
            sendOtp(u.phone)
            return ok("Please verify your phone number", userJson(u, r.base))
        }
        return ok("Login successful", userJson(u, r.base))
    }

    private fun forgotPassword(r: Request): Map<String, Any?> {
        val u = userByPhone(r["phone_number"]) ?: return fail("User not found")
        if (u.blocked) return fail("Your account is blocked")
        sendOtp(u.phone)
        return ok("OTP sent", linkedMapOf("user_id" to u.id, "user_phone" to u.phone))
    }

    private fun userVerification(r: Request): Map<String, Any?> {
        val phone = r["phone_number"].trim()
        val u = user(r) ?: userByPhone(phone) ?: return fail("User not found")
        if (phone.isNotEmpty() && phone != u.phone) return fail("User not found")
        val type = r["otp_type"].trim()
        if (type != "1" && type != "2") return fail("Invalid OTP type")
        val code = otpCodes[u.phone]
        if (code == null || code != r["otp"].trim()) return fail("Invalid OTP")
        otpCodes.remove(u.phone)
        if (type == "1") u.status = 1
        return ok("OTP verified", linkedMapOf("user_id" to u.id, "name" to u.name, "user_phone" to u.phone))
    }

    private fun resendOtp(r: Request): Map<String, Any?> {
        val u = user(r) ?: userByPhone(r["phone_number"]) ?: return fail("User not found")
        sendOtp(u.phone)
        return ok("OTP sent")
    }

    private fun updateToken(r: Request): Map<String, Any?> {
        val u = user(r) ?: return fail("User not found")
        u.token = r["token"]
        return ok("Token updated")
    }

    private fun profile(r: Request): Map<String, Any?> {
        val u = user(r) ?: return fail("User not found")
        return ok("Profile", userJson(u, r.base))
    }

    private fun updateProfile(r: Request): Map<String, Any?> {
        val u = user(r) ?: return fail("User not found")
        val phone = r["phone_number"].trim()
        if (phone.isNotEmpty() && users.values.any { it !== u && it.phone == phone })
            return fail("Phone number already registered")
        r.params["name"]?.trim()?.takeIf { it.isNotEmpty() }?.let { u.name = it }
        if (phone.isNotEmpty()) u.phone = phone
        r.params["address"]?.let { u.address = it.trim() }
        r.params["pincode"]?.let { u.pincode = it.trim() }
        val image = r.parts.firstOrNull { it.name == "image" && it.filename != null && it.data.isNotEmpty() }
        if (image != null) {
            val filename = image.filename!!.substringAfterLast('/').substringAfterLast('\\')
                .replace(Regex("[^A-Za-z0-9._-]"), "_").ifEmpty { "image" }
            val key = "${u.id}-$filename"
            val type = when (filename.substringAfterLast('.', "").lowercase()) {
                "png" -> "image/png"
                "jpg", "jpeg" -> "image/jpeg"
                "gif" -> "image/gif"
                "webp" -> "image/webp"
                else -> image.contentType?.takeIf { it.startsWith("image/") } ?: "application/octet-stream"
            }
            uploads[key] = Upload(image.data, type)
            u.image = "uploads/$key"
        }
        return ok("Profile updated", userJson(u, r.base))
    }

    // ---- Shop ---------------------------------------------------------------------------------

    private fun getCategoryList(r: Request): Map<String, Any?> {
        if (categories.isEmpty()) return fail("Categories not found")
        return ok("Categories", linkedMapOf(
            "categories" to categories.values.map {
                linkedMapOf("category_id" to it.id, "category_name" to it.name, "category_image" to imageUrl(r.base, it.image))
            },
            "banner_images" to bannerImages.map { imageUrl(r.base, it) }
        ))
    }

    private fun getProductList(r: Request): Map<String, Any?> {
        val list = products.values.filter { it.categoryId == r["category_id"].trim() }
        if (list.isEmpty()) return fail("Products not found")
        return ok("Products", list.map { p ->
            productJson(p, r.base, true).also { it["product_description"] = p.description }
        })
    }

    private fun getProductDetails(r: Request): Map<String, Any?> {
        val p = products[r["product_id"].trim()] ?: return fail("Product not found")
        val u = user(r)
        val line = u?.let { carts[it.id] }?.firstOrNull { it.productId == p.id }
        val wished = u?.let { wishLists[it.id] }?.any { it.productId == p.id } == true
        val data = productJson(p, r.base, true)
        data["product_description"] = p.description
        data["minimum_quantity"] = p.minimum
        data["increment_value"] = p.increment
        data["maximum_quantity"] = p.maximum
        data["cart_status"] = if (line != null) 1 else 0
        data["cart_quantity"] = line?.quantity ?: 0.0
        data["is_wishlisted"] = if (wished) 1 else 0
        data["suggested_products"] = products.values
            .filter { it.categoryId == p.categoryId && it.id != p.id }
            .map { productJson(it, r.base, false) }
        return ok("Product details", data)
    }

    private fun search(r: Request): Map<String, Any?> {
        val keyword = r["keyword"].trim()
        val found = if (keyword.isEmpty()) emptyList() else products.values.filter { it.name.contains(keyword, true) }
        if (found.isEmpty()) return fail("No match found")
        return ok("Search results", found.map { p ->
            productJson(p, r.base, true).also { it["category_name"] = categories[p.categoryId]?.name ?: "" }
        })
    }

    // ---- Cart ---------------------------------------------------------------------------------

    private fun addToCart(r: Request): Map<String, Any?> {
        val u = user(r) ?: return fail("User not found")
        val p = products[r["product_id"].trim()] ?: return fail("Product not found")
        if (p.stockStatus == 0) return fail("Product out of stock")
        quantityError(p, r["quantity"])?.let { return fail(it) }
        val quantity = r["quantity"].trim().toDouble()
        val cart = carts.getOrPut(u.id) { ArrayList() }
        val line = cart.firstOrNull { it.productId == p.id }
        if (line != null) line.quantity = quantity else cart += CartLine(newId().toString(), p.id, quantity)
        return ok("Added to cart")
    }

    private fun cartReply(u: User, base: String, message: String): Map<String, Any?> {
        val lines = cartLines(u)
        if (lines.isEmpty()) return fail("Your cart is empty")
        return ok(message, linkedMapOf(
            "products" to lines.map { (line, p) ->
                productJson(p, base, false).apply {
                    put("product_description", p.description)
                    put("total_product_amount", round2(p.price * line.quantity))
                    put("minimum_quantity", p.minimum)
                    put("maximum_quantity", p.maximum)
                    put("increment_value", p.increment)
                    put("cart_id", line.id)
                    put("cart_quantity", line.quantity)
                }
            },
            "grand_total_amount" to cartTotal(u)
        ))
    }

    private fun listCart(r: Request): Map<String, Any?> {
        val u = user(r) ?: return fail("User not found")
        return cartReply(u, r.base, "Cart")
    }

    private fun updateCart(r: Request): Map<String, Any?> {
        val u = user(r) ?: return fail("User not found")
        val cart = carts[u.id].orEmpty()
        val line = cart.firstOrNull { it.id == r["cart_id"].trim() }
            ?: cart.firstOrNull { it.productId == r["product_id"].trim() }
            ?: return fail("Cart item not found")
        val p = products[line.productId] ?: return fail("Product not found")
        quantityError(p, r["quantity"])?.let { return fail(it) }
        line.quantity = r["quantity"].trim().toDouble()
        return cartReply(u, r.base, "Cart updated")
    }

    private fun removeFromCart(r: Request): Map<String, Any?> {
        val u = user(r) ?: return fail("User not found")
        val cart = carts[u.id] ?: return fail("Cart item not found")
        if (!cart.removeAll { it.id == r["cart_id"].trim() }) return fail("Cart item not found")
        return ok("Removed from cart", linkedMapOf("grand_total_amount" to cartTotal(u)))
    }

    // ---- Wish list ----------------------------------------------------------------------------

    private fun addToWishList(r: Request): Map<String, Any?> {
        val u = user(r) ?: return fail("User not found")
        val p = products[r["product_id"].trim()] ?: return fail("Product not found")
        val list = wishLists.getOrPut(u.id) { ArrayList() }
        if (list.none { it.productId == p.id }) list += WishListEntry(newId(), p.id)
        return ok("Added to wish list")
    }

    /** The app sends wish_list_id 0 with a product id, so the product id wins when given. */
    private fun removeFromWishList(r: Request): Map<String, Any?> {
        val u = user(r) ?: return fail("User not found")
        val productId = r["product_id"].trim()
        val removed = wishLists[u.id]?.removeAll {
            if (productId.isNotEmpty()) it.productId == productId else it.id.toString() == r["wish_list_id"].trim()
        } == true
        if (!removed) return fail("Product not found in wish list")
        return ok("Removed from wish list")
    }

    private fun getWishList(r: Request): Map<String, Any?> {
        val u = user(r) ?: return fail("User not found")
        val rows = wishLists[u.id].orEmpty().mapNotNull { entry ->
            products[entry.productId]?.let { p ->
                linkedMapOf<String, Any?>("wish_list_id" to entry.id).apply { putAll(productJson(p, r.base, false)) }
            }
        }
        if (rows.isEmpty()) return fail("Products not found in wish list")
        return ok("Wish list", rows)
    }

    // ---- Orders -------------------------------------------------------------------------------

    private fun orderSummary(r: Request): Map<String, Any?> {
        val u = user(r) ?: return fail("User not found")
        val lines = cartLines(u)
        if (lines.isEmpty()) return fail("Your cart is empty")
        val total = cartTotal(u)
        val data = linkedMapOf(
            "time_slots" to timeSlots.values.map { linkedMapOf("slot_id" to it.id, "slot_name" to it.name) },
            "user_address" to linkedMapOf("user_id" to u.id, "user_pincode" to u.pincode, "user_address" to u.address),
            "delivery_types" to deliveryTypes.values.map {
                linkedMapOf("type_id" to it.id, "delivery_type" to it.name, "delivery_charge" to it.charge)
            },
            "total" to total, "grand_total_amount" to total, "delivery_charge" to 0.0
        )
        if (lines.any { it.second.stockStatus == 0 }) return ok("Products out of stock", data)
        if (isPastCutoff()) return ok("Couldn't order after deadline", data)
        if (timeSlots.isEmpty()) return fail("Time slot not found")
        return ok("Order summary", data)
    }

    private fun placeOrder(r: Request): Map<String, Any?> {
        val u = user(r) ?: return fail("User not found")
        val lines = cartLines(u)
        if (lines.isEmpty()) return fail("Your cart is empty")
        if (lines.any { it.second.stockStatus == 0 }) return fail("Products out of stock")
        if (isPastCutoff()) return fail("Couldn't order after deadline")
        val slot = timeSlots[r["slot_id"].trim()] ?: return fail("Time slot not found")
        val type = deliveryTypes[r["delivery_type"].trim()] ?: return fail("Delivery type not found")
        val pincode = r["pincode"].trim()
        if (type.homeDelivery && pincode !in servedPincodes) return fail("Home delivery is not available in your location")
        val address = r["delivery_address"].trim()
        if (address.isEmpty()) return fail("Delivery address is required")
        val total = cartTotal(u)
        val orderLines = lines.map { (line, p) ->
            OrderLine(p.name, p.price, line.quantity, p.unit, p.image, round2(p.price * line.quantity))
        }
        val date = LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
        orders += Order(
            newId().toString(), u.id, date, "Placed", address, pincode, type.name, slot.name,
            orderLines, total, type.charge, round2(total + type.charge)
        )
        carts.remove(u.id)
        return ok("Order placed")
    }

    private fun getOrderList(r: Request): Map<String, Any?> {
        val u = user(r) ?: return fail("User not found")
        val mine = orders.filter { it.userId == u.id }.reversed()
        if (mine.isEmpty()) return fail("Orders not found")
        return ok("Orders", mine.map { o ->
            linkedMapOf(
                "order_id" to o.id, "user_id" to o.userId, "order_date" to o.date, "order_status" to o.status,
                "delivery_address" to o.address, "delivery_pincode" to o.pincode,
                "total_amount" to o.total, "delivery_charge" to o.deliveryCharge, "grand_total" to o.grandTotal,
                "delivery_type" to o.deliveryType, "packed_date" to o.packedDate,
                "dispatched_date" to o.dispatchedDate, "delivered_date" to o.deliveredDate,
                "products" to o.lines.map {
                    linkedMapOf(
                        "product_name" to it.name, "product_amount" to it.price,
                        "product_amount_quantity" to it.quantity, "product_amount_quantity_unit" to it.unit,
                        "product_image" to imageUrl(r.base, it.image), "total" to it.total
                    )
                },
                "slot_name" to o.slotName, "can_cancel" to o.canCancel
            )
        })
    }

    private fun cms(r: Request): Map<String, Any?> {
        val html = r["cms_type"].trim().toIntOrNull()?.let { cmsPages[it] } ?: return fail("Page not found")
        return ok("Page", linkedMapOf("cms_content" to base64(html)))
    }
}

/** Port from the first argument, else the system property brokart.stub.port, else 8080. */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: System.getProperty("brokart.stub.port")?.toIntOrNull() ?: 8080
    val server = StubServer(port).start()
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("Brokart stub server (stand-in for the shop's backend) listening on ${server.url}")
    Thread.currentThread().join()
}
