// Stand-in for the shop's backend, which can't be had: the stub server's in-memory state and the
// seed file (classpath resource seed.json) it is loaded from.
package com.renladex.brokart.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.InputStreamReader

/** [image] is the name of a PNG under /images/, without ".png". */
data class Category(val id: String, var name: String, var image: String)

/** [maximum] 0 means no upper limit; [stockStatus] 1 in stock, 0 out of stock. */
data class Product(
    val id: String,
    var categoryId: String,
    var name: String,
    var description: String,
    var unit: String,
    var price: Double,
    var minimum: Double,
    var maximum: Double,
    var increment: Double,
    var stockStatus: Int,
    var image: String
)

/**
 * [address] is plain text (replies Base64 it where the app expects that). [image] is "" or a path
 * under the server root such as "uploads/1-me.png". [status] 0 unverified, 1 verified.
 */
data class User(
    val id: String,
    var name: String,
    var phone: String,
    var password: String,
    var address: String = "",
    var pincode: String = "",
    var image: String = "",
    var status: Int = 0,
    var blocked: Boolean = false,
    var token: String = ""
)

data class CartLine(val id: String, val productId: String, var quantity: Double)

data class WishListEntry(val id: Int, val productId: String)

data class TimeSlot(val id: String, var name: String)

/** [homeDelivery] types are only delivered to the server's servedPincodes. */
data class DeliveryType(val id: String, var name: String, var charge: Double, var homeDelivery: Boolean)

/** A product as it was when ordered; [image] is an image name like Product.image. */
data class OrderLine(
    val name: String,
    val price: Double,
    val quantity: Double,
    val unit: String,
    val image: String,
    val total: Double
)

data class Order(
    val id: String,
    val userId: String,
    val date: String,
    var status: String,
    val address: String,
    val pincode: String,
    val deliveryType: String,
    val slotName: String,
    val lines: List<OrderLine>,
    val total: Double,
    val deliveryCharge: Double,
    val grandTotal: Double,
    var packedDate: String = "",
    var dispatchedDate: String = "",
    var deliveredDate: String = "",
    var canCancel: Int = 1
)

/** An uploaded profile image, served at /uploads/<key>. */
class Upload(val bytes: ByteArray, val contentType: String)

/** Everything in seed.json, read fresh for each server so tests don't share state. */
internal class Seed(json: JsonObject) {
    val categories = json.list("categories").map {
        Category(it.str("id"), it.str("name"), it.str("image"))
    }
    val bannerImages = json.getAsJsonArray("banner_images").map { it.asString }
    val products = json.list("products").map {
        Product(
            it.str("id"), it.str("category_id"), it.str("name"), it.str("description"), it.str("unit"),
            it.num("price"), it.num("minimum"), it.num("maximum"), it.num("increment"),
            it.num("stock_status").toInt(), it.str("image")
        )
    }
    val timeSlots = json.list("time_slots").map { TimeSlot(it.str("id"), it.str("name")) }
    val deliveryTypes = json.list("delivery_types").map {
        DeliveryType(it.str("id"), it.str("name"), it.num("charge"), it.get("home_delivery").asBoolean)
    }
    val servedPincodes = json.getAsJsonArray("served_pincodes").map { it.asString }
    val orderCutoff: String = json.str("order_cutoff")
    val cms = json.getAsJsonObject("cms").entrySet().associate { it.key.toInt() to it.value.asString }
    val users = json.list("users").map {
        User(
            it.str("id"), it.str("name"), it.str("phone"), it.str("password"), it.str("address"),
            it.str("pincode"), status = it.num("status").toInt(), blocked = it.get("blocked").asBoolean
        )
    }

    companion object {
        fun load(): Seed {
            val stream = Seed::class.java.getResourceAsStream("/seed.json")
                ?: throw IllegalStateException("seed.json is not on the classpath")
            return InputStreamReader(stream, Charsets.UTF_8).use { Seed(JsonParser().parse(it).asJsonObject) }
        }

        private fun JsonObject.list(name: String) = getAsJsonArray(name).map { it.asJsonObject }
        private fun JsonObject.str(name: String): String = get(name)?.asString ?: ""
        private fun JsonObject.num(name: String): Double = get(name).asDouble
    }
}
