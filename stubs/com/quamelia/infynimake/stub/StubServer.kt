/*
 * Stub shop server: a small working replacement for the shop's JSON backend, which is not part of
 * this project. It serves exactly the calls of data/InfyniMakeApi.kt, ApiClient's multipart photo
 * upload and auth/me.php, in-process on 127.0.0.1 and a free port, with state in memory seeded at
 * start. The wire format comes from the app's own data classes, serialised by Gson. Used by the
 * start (AppStart) and by the tests; it is not shipped with the app.
 */
package com.quamelia.infynimake.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.AuditLogEntry
import com.quamelia.infynimake.data.BomLine
import com.quamelia.infynimake.data.CheckoutLine
import com.quamelia.infynimake.data.CheckoutRequest
import com.quamelia.infynimake.data.ComponentCategory
import com.quamelia.infynimake.data.ComponentItem
import com.quamelia.infynimake.data.ComponentSaveRequest
import com.quamelia.infynimake.data.CustomerProfile
import com.quamelia.infynimake.data.CustomerSaveRequest
import com.quamelia.infynimake.data.DashboardStats
import com.quamelia.infynimake.data.EmailSettings
import com.quamelia.infynimake.data.GeneralSettings
import com.quamelia.infynimake.data.InventorySearchItem
import com.quamelia.infynimake.data.InventorySearchResponse
import com.quamelia.infynimake.data.LoginRequest
import com.quamelia.infynimake.data.MarginRow
import com.quamelia.infynimake.data.MaterialRow
import com.quamelia.infynimake.data.OrderDetail
import com.quamelia.infynimake.data.OrderFulfillmentRequest
import com.quamelia.infynimake.data.OrderLine
import com.quamelia.infynimake.data.OrderStatusHistoryEntry
import com.quamelia.infynimake.data.OrderSummary
import com.quamelia.infynimake.data.OrderUpdateRequest
import com.quamelia.infynimake.data.PickListItem
import com.quamelia.infynimake.data.PosCheckoutRequest
import com.quamelia.infynimake.data.PosSearchProduct
import com.quamelia.infynimake.data.PosSearchResponse
import com.quamelia.infynimake.data.ProductImage
import com.quamelia.infynimake.data.ProductImageActionRequest
import com.quamelia.infynimake.data.ProductSaveRequest
import com.quamelia.infynimake.data.ProductionCompleteRequest
import com.quamelia.infynimake.data.ProductionJobDetail
import com.quamelia.infynimake.data.ProductionJobSummary
import com.quamelia.infynimake.data.ProductionStartRequest
import com.quamelia.infynimake.data.QuoteRequest
import com.quamelia.infynimake.data.ReceiptDetail
import com.quamelia.infynimake.data.RegisterRequest
import com.quamelia.infynimake.data.SalesSummary
import com.quamelia.infynimake.data.SettingsSaveRequest
import com.quamelia.infynimake.data.ShopProduct
import com.quamelia.infynimake.data.StaffProfile
import com.quamelia.infynimake.data.StaffUser
import com.quamelia.infynimake.data.StockAdjustRequest
import com.quamelia.infynimake.data.StockItem
import com.quamelia.infynimake.data.StockMovement
import com.quamelia.infynimake.data.TaxSettings
import com.quamelia.infynimake.data.UserSaveRequest
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.math.roundToLong

/** A refusal: answered with this HTTP status and `{"ok":false,"error":message}`. */
class Fail(val code: Int, message: String) : Exception(message)

/** One request as the handlers see it. [note] set by a write becomes its audit-log entry. */
class Call(val method: String, val path: String, val query: Map<String, String>, val bytes: ByteArray, val contentType: String,
           val token: String?, val who: StubServer.Who?) {
    val body get() = String(bytes, Charsets.UTF_8)
    var note: String? = null
}

class StubServer private constructor(private val http: HttpServer) {
    val baseUrl get() = "http://127.0.0.1:${http.address.port}/"

    fun stop() = http.stop(0)

    /** A signed-in token's owner: a customer id or a staff user id. */
    data class Who(val customerId: Int? = null, val staffId: Int? = null)

    private val gson = Gson()
    private val uploads: File = Files.createTempDirectory("stub-uploads").toFile()
    private val tokens = HashMap<String, Who>()
    private var nextId = 100

    private val categories = mutableListOf(ComponentCategory(1, "Electronics", 1), ComponentCategory(2, "Hardware", 1), ComponentCategory(3, "Packaging", 1))
    private val components = mutableListOf(
        ComponentItem(1, "CMP-LED", "LED strip", 1, "Electronics", "m", 2.5, 40.0, 10.0, 1),
        ComponentItem(2, "CMP-CTRL", "Controller board", 1, "Electronics", "each", 8.0, 3.0, 5.0, 1),
        ComponentItem(3, "CMP-M3", "M3 screw", 2, "Hardware", "each", 0.05, 500.0, 100.0, 1),
        ComponentItem(4, "CMP-BOX", "Gift box", 3, "Packaging", "each", 1.2, 12.0, 10.0, 1),
    )
    private val images = HashMap<Int, MutableList<ProductImage>>()
    private val bom = hashMapOf(1 to listOf(BomLine(1, "LED strip", 1.5), BomLine(2, "Controller board", 1.0), BomLine(3, "M3 screw", 4.0)))
    private val products = mutableListOf(
        product(1, "LAMP-01", "Desk Lamp", 49.99, qty = 25.0, wholesale = 35.0),
        product(2, "SIGN-01", "Custom Sign", 120.0, qty = 0.0, preorder = true),
        product(3, "PROTO-01", "Prototype Kit", 80.0, qty = 10.0, published = false),
        product(4, "KEY-01", "Keychain", 9.99, qty = 2.0, wholesale = 6.0),
        product(5, "STK-01", "Sticker Pack", 4.5, qty = 100.0, sale = 3.99),
    )
    private val customers = mutableListOf(
        CustomerProfile(1, "Rita Retail", "rita@example.com", phone = "555-0101", accountType = "retail", newsletterOptIn = false),
        CustomerProfile(2, "Bob Builder", "bob@acme.test", phone = "555-0202", accountType = "business", wholesaleApproved = true,
            companyName = "Acme Builders", hstNumber = "987654321RT0001", taxExempt = true),
    )
    private val customerPasswords = hashMapOf(1 to "rita123", 2 to "bob123")
    private val users = mutableListOf(
        StaffUser(1, "admin@infynimake.test", "Ada Admin", "admin", 1, null),
        StaffUser(2, "manager@infynimake.test", "Max Manager", "manager", 1, null),
        StaffUser(3, "pos@infynimake.test", "Pat Till", "pos", 1, null),
        StaffUser(4, "viewer@infynimake.test", "Vic Viewer", "viewer", 1, null),
    )
    private val userPasswords = hashMapOf(1 to "admin123", 2 to "manager123", 3 to "pos123", 4 to "viewer123")

    private class StoredOrder(var d: OrderDetail, val customerId: Int?, val at: LocalDateTime)
    private val orders = mutableListOf<StoredOrder>()
    private val jobs = mutableListOf<ProductionJobDetail>()
    private val receipts = mutableListOf<Pair<ReceiptDetail, LocalDateTime>>()
    private val movements = mutableListOf<Pair<StockMovement, LocalDateTime>>()
    private val audit = mutableListOf<AuditLogEntry>()
    private var general = GeneralSettings(25.0, true, 30)
    private var tax = TaxSettings(13.0, "InfyniMake Inc.", "123456789RT0001", true)
    private var email = EmailSettings("orders@infynimake.test", "shop@infynimake.test", "InfyniMake", true, true, false, null, 587, "tls", null, false)

    init {
        seedOrder(1, 20, listOf(CheckoutLine(1, 1.0)), "completed")
        seedOrder(1, 2, listOf(CheckoutLine(4, 2.0)), "pending")
        seedOrder(2, 1, listOf(CheckoutLine(1, 2.0)), "processing")
        seedOrder(1, 60, listOf(CheckoutLine(5, 4.0)), "completed")
    }

    private fun product(id: Int, sku: String, name: String, base: Double, qty: Double, wholesale: Double? = null, sale: Double? = null,
                        preorder: Boolean = false, published: Boolean = true) = priced(
        ShopProduct(id, sku, name, "$name, made to order", "A $name from the workshop.", base, base, null, false, false, null, null, null,
            isPublished = if (published) 1 else 0, trackInventory = 1, hstApplicable = 1, wholesaleAvailable = if (wholesale != null) 1 else 0,
            wholesalePrice = wholesale, salePrice = sale, isPreorder = if (preorder) 1 else 0, preorderDepositPct = if (preorder) 50.0 else null,
            qtyOnHand = qty, productType = "physical"),
    )

    /** Shop price: the app-exclusive price, else the sale price, else the base price. */
    private fun priced(p: ShopProduct): ShopProduct {
        val price = p.appExclusivePrice ?: p.salePrice ?: p.basePrice
        val primary = images[p.id]?.let { list -> list.firstOrNull { it.isPrimary == 1 } ?: list.firstOrNull() }
        return p.copy(price = price, compareAtPrice = p.basePrice.takeIf { price < it }, saleActive = p.salePrice != null,
            appExclusive = p.appExclusivePrice != null, thumbnailUrl = primary?.url, imageUrls = images[p.id]?.map { it.url },
            badges = listOfNotNull("Sale".takeIf { p.salePrice != null }, "Pre-order".takeIf { p.isPreorder == 1 }))
    }

    private fun now() = LocalDateTime.now()
    private fun stamp(t: LocalDateTime) = t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    private fun round2(x: Double) = (x * 100).roundToLong() / 100.0
    private fun id() = ++nextId

    // ---- who is calling -------------------------------------------------------------------------

    private fun staff(c: Call, adminOnly: Boolean = false, write: Boolean = false): StaffUser {
        val who = c.who ?: throw Fail(401, "Not signed in")
        val user = users.find { it.id == who.staffId } ?: throw Fail(403, "Staff only")
        if (adminOnly && user.role != "admin") throw Fail(403, "Admins only")
        if (write && user.role == "viewer") throw Fail(403, "Read-only access")
        return user
    }

    private fun customer(c: Call): CustomerProfile {
        val who = c.who ?: throw Fail(401, "Not signed in")
        return customers.find { it.id == who.customerId } ?: throw Fail(403, "Customers only")
    }

    private fun issueToken(who: Who) = UUID.randomUUID().toString().also { tokens[it] = who }

    private fun userName(who: Who?) = who?.staffId?.let { id -> users.find { it.id == id }?.displayName }
        ?: who?.customerId?.let { id -> customers.find { it.id == id }?.name }

    // ---- pricing, orders and stock --------------------------------------------------------------

    /** Wholesale price for a wholesale-approved customer where the product offers one. */
    private fun priceFor(p: ShopProduct, c: CustomerProfile?) =
        if (c?.wholesaleApproved == true && p.wholesaleAvailable == 1) p.wholesalePrice ?: p.price else p.price

    private class Totals(val lines: List<OrderLine>, val subtotal: Double, val hstRate: Double, val hst: Double, val exempt: Boolean,
                         val preorder: Boolean, val depositPct: Double?, val deposit: Double?, val total: Double)

    private fun totals(lines: List<CheckoutLine>, c: CustomerProfile?, shipping: Double = 0.0, depositPct: Double? = null): Totals {
        if (lines.isEmpty()) throw Fail(422, "Cart is empty")
        val orderLines = lines.map { l ->
            val p = products.find { it.id == l.productId } ?: throw Fail(422, "Unknown product ${l.productId}")
            if (l.qty <= 0) throw Fail(422, "Quantity must be positive")
            val unit = priceFor(p, c)
            OrderLine(id(), p.id, p.sku, p.name, l.qty, unit, round2(unit * l.qty), p.isPreorder)
        }
        val subtotal = round2(orderLines.sumOf { it.lineTotal!! })
        val exempt = c?.taxExempt == true && tax.businessTaxExemptEnabled != false
        val rate = tax.hstRate ?: 0.0
        val taxable = orderLines.filter { l -> products.first { it.id == l.productId }.hstApplicable != 0 }.sumOf { it.lineTotal!! }
        val hst = if (exempt) 0.0 else round2(taxable * rate / 100)
        val total = round2(subtotal + hst + shipping)
        val preorder = orderLines.any { it.isPreorder == 1 }
        val pct = if (preorder) depositPct ?: 50.0 else null
        return Totals(orderLines, subtotal, rate, hst, exempt, preorder, pct, pct?.let { round2(total * it / 100) }, total)
    }

    /** Takes the lines' stock, refusing the whole sale if any tracked, in-stock line runs short. */
    private fun takeStock(lines: List<OrderLine>, type: String, note: String, by: String?) {
        val tracked = lines.map { l -> products.first { it.id == l.productId } to l }.filter { (p, _) -> p.trackInventory == 1 && p.isPreorder != 1 }
        tracked.forEach { (p, l) -> if ((p.qtyOnHand ?: 0.0) < l.qty) throw Fail(422, "Not enough stock for ${p.name} (${fmt(p.qtyOnHand ?: 0.0)} left)") }
        tracked.forEach { (p, l) -> moveProduct(p.id, -l.qty, type, note, by) }
    }

    private fun fmt(x: Double) = if (x % 1.0 == 0.0) x.toLong().toString() else x.toString()

    private fun moveProduct(id: Int, delta: Double, type: String, notes: String, by: String?) {
        val i = products.indexOfFirst { it.id == id }
        val p = products[i]
        products[i] = p.copy(qtyOnHand = (p.qtyOnHand ?: 0.0) + delta)
        movements += StockMovement(id(), p.id, p.name, p.sku, type, delta, notes, stamp(now()), by) to now()
    }

    private fun moveComponent(id: Int, delta: Double, type: String, notes: String, by: String?) {
        val i = components.indexOfFirst { it.id == id }
        val cmp = components[i]
        components[i] = cmp.copy(qtyOnHand = cmp.qtyOnHand + delta)
        movements += StockMovement(id(), 0, cmp.name, cmp.sku, type, delta, notes, stamp(now()), by) to now()
    }

    private fun seedOrder(customerId: Int, daysAgo: Long, lines: List<CheckoutLine>, status: String) {
        val c = customers.first { it.id == customerId }
        val t = totals(lines, c)
        val at = now().minusDays(daysAgo)
        val d = OrderDetail(id(), "IM-${1001 + orders.size}", c.name, c.email, status, t.total, t.subtotal, t.hstRate, t.hst,
            paymentMethod = "card", channel = "app", createdAt = stamp(at), lines = t.lines,
            statusHistory = listOf(OrderStatusHistoryEntry(null, status, null, c.name, stamp(at))))
        orders += StoredOrder(d, customerId, at)
    }

    private val transitions = mapOf(
        "pending" to listOf("processing", "cancelled"),
        "processing" to listOf("in_production", "ready", "cancelled"),
        "in_production" to listOf("ready"),
        "ready" to listOf("shipped", "completed"),
        "shipped" to listOf("completed"),
    )

    private fun order(id: Int) = orders.find { it.d.id == id } ?: throw Fail(404, "Order not found")

    private fun detail(o: StoredOrder) = o.d.copy(
        allowedTransitions = transitions[o.d.status].orEmpty(),
        productionJob = jobs.find { it.orderId == o.d.id },
        pickListPreview = pickList(o.d).takeIf { it.isNotEmpty() },
    )

    private fun summary(d: OrderDetail) = OrderSummary(d.id, d.orderNumber, d.customerName, d.customerEmail, d.status, d.total,
        d.depositAmount, d.balanceDue, d.createdAt, d.channel, jobs.find { it.orderId == d.id }?.jobNumber, d.carrier, d.trackingNumber)

    private fun transition(o: StoredOrder, to: String, by: String?, notes: String? = null) {
        val from = o.d.status
        if (to !in transitions[from].orEmpty()) throw Fail(422, "Cannot change status from $from to $to")
        o.d = o.d.copy(status = to, statusHistory = o.d.statusHistory.orEmpty() + OrderStatusHistoryEntry(from, to, notes, by, stamp(now())))
    }

    /** The components the order's lines need, from each product's bill of materials. */
    private fun pickList(d: OrderDetail): List<PickListItem> =
        d.lines.orEmpty().flatMap { l -> bom[l.productId].orEmpty().map { it.componentId to it.qty * l.qty } }
            .groupBy({ it.first }, { it.second })
            .map { (cid, qtys) ->
                val cmp = components.first { it.id == cid }
                PickListItem(id(), cid, cmp.name, cmp.sku, qtys.sum(), 0.0, cmp.qtyOnHand, 0, cmp.unit)
            }

    private fun jobSummary(j: ProductionJobDetail) = ProductionJobSummary(j.id, j.jobNumber, j.orderId, j.orderNumber,
        orders.find { it.d.id == j.orderId }?.d?.status, orders.find { it.d.id == j.orderId }?.d?.customerName, j.status,
        j.assignedName, j.pickList?.size, j.pickList?.count { it.isPicked == 1 })

    private fun stockItems(): List<StockItem> =
        products.filter { it.trackInventory == 1 && (it.qtyOnHand ?: 0.0) <= PRODUCT_REORDER_POINT }
            .map { StockItem(it.id, it.sku, it.name, it.qtyOnHand ?: 0.0, PRODUCT_REORDER_POINT) } +
            components.filter { it.qtyOnHand <= it.reorderPoint }.map { StockItem(it.id, it.sku, it.name, it.qtyOnHand, it.reorderPoint) }

    private fun imagesOf(productId: Int) = images.getOrPut(productId) { mutableListOf() }

    private fun refreshProduct(productId: Int) {
        val i = products.indexOfFirst { it.id == productId }
        if (i >= 0) products[i] = priced(products[i])
    }

    private inline fun <reified T> Call.json(): T = gson.fromJson(body, T::class.java) ?: throw Fail(400, "Missing body")

    private fun Call.int(name: String) = query[name]?.toIntOrNull() ?: throw Fail(400, "Missing $name")

    private fun matches(q: String?, vararg fields: String?) =
        q.isNullOrBlank() || fields.any { it.orEmpty().lowercase().contains(q.trim().lowercase()) }

    // ---- the calls ------------------------------------------------------------------------------

    private val routes: Map<String, (Call) -> Any> = mapOf(
        "POST auth/customer_login.php" to { c ->
            val r = c.json<LoginRequest>()
            val cust = customers.find { it.email.equals(r.email.trim(), ignoreCase = true) }
            if (cust == null || customerPasswords[cust.id] != r.password) throw Fail(401, "Invalid email or password")
            ApiResponse(true, token = issueToken(Who(customerId = cust.id)), customer = cust)
        },
        "POST auth/customer_register.php" to { c ->
            val r = c.json<RegisterRequest>()
            if (r.name.isBlank() || r.email.isBlank()) throw Fail(422, "Name and email are required")
            if (!r.email.contains('@')) throw Fail(422, "Enter a valid email")
            if (r.password.length < 6) throw Fail(422, "Password must be at least 6 characters")
            if (customers.any { it.email.equals(r.email.trim(), ignoreCase = true) }) throw Fail(422, "Email already registered")
            val cust = CustomerProfile(id(), r.name.trim(), r.email.trim(), r.phone, accountType = if (r.isBusiness) "business" else "retail",
                wholesaleApproved = false, wholesalePending = r.isBusiness, newsletterOptIn = r.newsletterOptIn)
            customers += cust
            customerPasswords[cust.id] = r.password
            c.note = "Customer ${cust.name} registered"
            ApiResponse(true, token = issueToken(Who(customerId = cust.id)), customer = cust)
        },
        "POST auth/staff_login.php" to { c ->
            val r = c.json<LoginRequest>()
            val u = users.find { it.email.equals(r.email.trim(), ignoreCase = true) }
            if (u == null || userPasswords[u.id] != r.password || u.isActive != 1) throw Fail(401, "Invalid email or password")
            users[users.indexOf(u)] = u.copy(lastLoginAt = stamp(now()))
            ApiResponse(true, token = issueToken(Who(staffId = u.id)), user = StaffProfile(u.id, u.displayName, u.email, u.role),
                canWrite = u.role != "viewer", role = u.role)
        },
        "POST auth/logout.php" to { c ->
            tokens.remove(c.token)
            ApiResponse(true)
        },
        "GET auth/me.php" to { c ->
            val who = c.who ?: throw Fail(401, "Not signed in")
            val u = users.find { it.id == who.staffId }
            if (u != null) ApiResponse(true, user = StaffProfile(u.id, u.displayName, u.email, u.role), canWrite = u.role != "viewer", role = u.role)
            else ApiResponse(true, customer = customer(c))
        },

        "GET shop/products.php" to { _ -> ApiResponse(true, products = products.filter { it.isPublished == 1 }) },
        "GET shop/product.php" to { c ->
            ApiResponse(true, product = products.find { it.id == c.int("id") && it.isPublished == 1 } ?: throw Fail(404, "Product not found"))
        },
        "POST shop/quote.php" to { c ->
            val r = c.json<QuoteRequest>()
            val t = totals(r.lines, c.who?.customerId?.let { id -> customers.find { it.id == id } }, r.shippingCost, r.depositPct)
            ApiResponse(true, subtotal = t.subtotal, hstRate = t.hstRate, hstAmount = t.hst, taxExempt = t.exempt, isPreorder = t.preorder,
                depositPct = t.depositPct, depositAmount = t.deposit, total = t.total)
        },
        "POST shop/checkout.php" to { c ->
            val r = c.json<CheckoutRequest>()
            val cust = c.who?.customerId?.let { id -> customers.find { it.id == id } }
            val t = totals(r.lines, cust, depositPct = r.depositPct)
            val number = "IM-${1001 + orders.size}"
            takeStock(t.lines, "sale", "Order $number", cust?.name)
            val at = now()
            val name = cust?.name ?: r.customerName.ifBlank { "Guest" }
            val d = OrderDetail(id(), number, name, cust?.email ?: r.customerEmail, "pending", t.total, t.subtotal, t.hstRate, t.hst,
                depositAmount = t.deposit, balanceDue = t.deposit?.let { round2(t.total - it) }, amountDue = t.deposit ?: t.total,
                needsPayment = true, paymentMethod = r.paymentMethod, notes = r.notes, channel = "app", createdAt = stamp(at), lines = t.lines,
                statusHistory = listOf(OrderStatusHistoryEntry(null, "pending", null, name, stamp(at))))
            orders += StoredOrder(d, cust?.id, at)
            c.note = "Order $number placed, total ${t.total}"
            ApiResponse(true, orderId = d.id, orderNumber = number, total = t.total, status = "pending", depositAmount = t.deposit)
        },

        "GET customer/me.php" to { c -> ApiResponse(true, customer = customer(c)) },
        "POST customer/me.php" to { c ->
            val me = customer(c)
            val r = c.json<CustomerSaveRequest>()
            if (r.name.isBlank()) throw Fail(422, "Name is required")
            val updated = me.copy(name = r.name.trim(), phone = r.phone ?: me.phone, newsletterOptIn = r.newsletterOptIn ?: me.newsletterOptIn)
            customers[customers.indexOf(me)] = updated
            c.note = "Customer ${updated.name} updated their profile"
            ApiResponse(true, customer = updated)
        },
        "GET customer/orders.php" to { c ->
            val me = customer(c)
            ApiResponse(true, orders = orders.filter { it.customerId == me.id }.sortedByDescending { it.at }.map { summary(it.d) })
        },
        "GET customer/order.php" to { c ->
            val me = customer(c)
            val o = orders.find { it.d.id == c.int("id") && it.customerId == me.id } ?: throw Fail(404, "Order not found")
            ApiResponse(true, order = o.d.copy(allowedTransitions = null))
        },

        "GET admin/dashboard.php" to { c ->
            staff(c)
            ApiResponse(true, stats = DashboardStats(products.size, customers.size,
                orders.count { it.d.status !in listOf("completed", "cancelled", "shipped") },
                products.count { it.trackInventory == 1 && (it.qtyOnHand ?: 0.0) <= PRODUCT_REORDER_POINT },
                components.count { it.qtyOnHand <= it.reorderPoint },
                components.count { it.qtyOnHand > it.reorderPoint && it.qtyOnHand <= 2 * it.reorderPoint }),
                recentOrders = orders.sortedByDescending { it.at }.take(5).map { summary(it.d) })
        },
        "GET admin/inventory.php" to { c ->
            staff(c)
            ApiResponse(true, lowStock = stockItems(), movements = movements.sortedByDescending { it.second }.map { it.first })
        },
        "POST admin/inventory.php" to { c ->
            val u = staff(c, write = true)
            val r = c.json<StockAdjustRequest>()
            val current = r.productId?.let { id -> products.find { it.id == id }?.qtyOnHand ?: throw Fail(404, "Product not found") }
                ?: r.componentId?.let { id -> components.find { it.id == id }?.qtyOnHand ?: throw Fail(404, "Component not found") }
                ?: throw Fail(422, "Choose a product or component")
            val delta = when (r.action) {
                "adjust", "receive" -> r.qty
                "set" -> r.qty - current
                else -> throw Fail(422, "Unknown action ${r.action}")
            }
            if (current + delta < 0) throw Fail(422, "Stock cannot go below zero")
            if (r.productId != null) moveProduct(r.productId!!, delta, r.action, r.notes, u.displayName)
            else moveComponent(r.componentId!!, delta, r.action, r.notes, u.displayName)
            c.note = "Stock ${r.action} ${fmt(r.qty)} of ${r.productId?.let { "product #$it" } ?: "component #${r.componentId}"}"
            ApiResponse(true)
        },
        "GET admin/inventory_item_search.php" to { c ->
            staff(c)
            val q = c.query["q"].orEmpty()
            if (q.isBlank()) InventorySearchResponse(true, items = emptyList())
            else InventorySearchResponse(true, items = products.filter { matches(q, it.sku, it.name) }
                .map { InventorySearchItem("product", it.id, it.sku, it.name, "${fmt(it.qtyOnHand ?: 0.0)} on hand", "Product") } +
                components.filter { matches(q, it.sku, it.name) }
                    .map { InventorySearchItem("component", it.id, it.sku, it.name, "${fmt(it.qtyOnHand)} ${it.unit}", it.categoryName) })
        },

        "GET admin/orders.php" to { c ->
            staff(c)
            val status = c.query["status"]?.takeIf { it.isNotBlank() }
            ApiResponse(true, orders = orders.filter { status == null || it.d.status == status }.sortedByDescending { it.at }.map { summary(it.d) })
        },
        "GET admin/order.php" to { c -> staff(c); ApiResponse(true, order = detail(order(c.int("id")))) },
        "POST admin/order_update.php" to { c ->
            val u = staff(c, write = true)
            val r = c.json<OrderUpdateRequest>()
            val o = order(r.orderId)
            transition(o, r.status, u.displayName)
            c.note = "Order ${o.d.orderNumber} set to ${r.status}"
            ApiResponse(true, order = detail(o))
        },
        "POST admin/order_fulfillment.php" to { c ->
            val u = staff(c, write = true)
            val r = c.json<OrderFulfillmentRequest>()
            val o = order(r.orderId)
            when (r.action) {
                "transition" -> {
                    transition(o, r.status ?: throw Fail(422, "Missing status"), u.displayName, r.notes)
                    o.d = o.d.copy(carrier = r.carrier ?: o.d.carrier, trackingNumber = r.trackingNumber ?: o.d.trackingNumber,
                        shippedAt = if (r.status == "shipped") stamp(now()) else o.d.shippedAt)
                    c.note = "Order ${o.d.orderNumber} set to ${r.status}" + (r.carrier?.let { ", shipped with $it ${r.trackingNumber.orEmpty()}" } ?: "")
                }
                "toggle_pick" -> {
                    val i = jobs.indexOfFirst { it.orderId == o.d.id }
                    if (i < 0) throw Fail(422, "Order has no production job")
                    val picked = r.picked == true
                    val list = jobs[i].pickList.orEmpty().map { if (it.id == r.pickId) it.copy(isPicked = if (picked) 1 else 0, qtyPicked = if (picked) it.qtyRequired else 0.0) else it }
                    if (list == jobs[i].pickList) throw Fail(404, "Pick line not found")
                    jobs[i] = jobs[i].copy(pickList = list, pickedCount = list.count { it.isPicked == 1 })
                    c.note = "Order ${o.d.orderNumber} pick line #${r.pickId} ${if (picked) "picked" else "unpicked"}"
                }
                else -> throw Fail(422, "Unknown action ${r.action}")
            }
            ApiResponse(true, order = detail(o))
        },

        "GET admin/customers.php" to { c ->
            staff(c)
            val q = c.query["q"]
            ApiResponse(true, customers = customers.filter { matches(q, it.name, it.email, it.companyName, it.phone) })
        },
        "GET admin/customer.php" to { c ->
            staff(c)
            ApiResponse(true, customer = customers.find { it.id == c.int("id") } ?: throw Fail(404, "Customer not found"))
        },
        "POST admin/customer_save.php" to { c ->
            staff(c, write = true)
            val r = c.json<CustomerSaveRequest>()
            if (r.name.isBlank()) throw Fail(422, "Name is required")
            val cust = CustomerProfile(id(), r.name.trim(), r.email, r.phone, r.accountType, r.wholesaleApproved, false, r.companyName,
                r.hstNumber, false, notes = r.notes, newsletterOptIn = r.newsletterOptIn)
            customers += cust
            c.note = "Customer ${cust.name} created"
            ApiResponse(true, customer = cust)
        },
        "POST admin/customer.php" to { c ->
            staff(c, write = true)
            val r = c.json<CustomerSaveRequest>()
            val i = customers.indexOfFirst { it.id == c.int("id") }
            if (i < 0) throw Fail(404, "Customer not found")
            if (r.name.isBlank()) throw Fail(422, "Name is required")
            val cust = customers[i].copy(name = r.name.trim(), email = r.email, phone = r.phone, accountType = r.accountType,
                companyName = r.companyName, hstNumber = r.hstNumber, wholesaleApproved = r.wholesaleApproved, notes = r.notes,
                newsletterOptIn = r.newsletterOptIn ?: customers[i].newsletterOptIn)
            customers[i] = cust
            c.note = "Customer ${cust.name} updated"
            ApiResponse(true, customer = cust)
        },

        "GET admin/products.php" to { c ->
            staff(c)
            val q = c.query["q"]
            ApiResponse(true, products = products.filter { matches(q, it.sku, it.name) })
        },
        "GET admin/product.php" to { c ->
            staff(c)
            val p = products.find { it.id == c.int("id") } ?: throw Fail(404, "Product not found")
            ApiResponse(true, product = p, bom = bom[p.id].orEmpty())
        },
        "POST admin/product_save.php" to { c ->
            val u = staff(c, write = true)
            val r = c.json<ProductSaveRequest>()
            if (r.name.isBlank()) throw Fail(422, "Name is required")
            if (r.basePrice < 0) throw Fail(422, "Price cannot be negative")
            val old = r.id?.let { id -> products.find { it.id == id } ?: throw Fail(404, "Product not found") }
            val saved = priced((old ?: product(id(), "", "", 0.0, qty = 0.0)).copy(sku = r.sku, name = r.name.trim(), basePrice = r.basePrice,
                productType = r.productType, description = r.description, shortDescription = r.shortDescription,
                isPublished = if (r.isPublished) 1 else 0, trackInventory = if (r.trackInventory) 1 else 0, hstApplicable = if (r.hstApplicable) 1 else 0,
                isPreorder = if (r.isPreorder) 1 else 0, wholesaleAvailable = if (r.wholesaleAvailable) 1 else 0, wholesalePrice = r.wholesalePrice,
                salePrice = r.salePrice, appExclusivePrice = r.appExclusivePrice))
            if (old == null) products += saved else products[products.indexOf(old)] = saved
            r.stockAdjust?.takeIf { it != 0.0 }?.let { moveProduct(saved.id, it, "adjust", "Product editor", u.displayName) }
            c.note = "Product ${saved.name} ${if (old == null) "created" else "updated"}"
            ApiResponse(true, productId = saved.id)
        },
        "POST admin/product_delete.php" to { c ->
            staff(c, write = true)
            val id = c.json<JsonObject>().get("id")?.asInt ?: throw Fail(400, "Missing id")
            val p = products.find { it.id == id } ?: throw Fail(404, "Product not found")
            products.remove(p)
            c.note = "Product ${p.name} deleted"
            ApiResponse(true, deleted = 1)
        },
        "POST admin/product_duplicate.php" to { c ->
            staff(c, write = true)
            val id = c.json<JsonObject>().get("id")?.asInt ?: throw Fail(400, "Missing id")
            val p = products.find { it.id == id } ?: throw Fail(404, "Product not found")
            val copy = priced(p.copy(id = id(), name = "${p.name} (copy)", sku = p.sku?.let { "$it-COPY" }, isPublished = 0, qtyOnHand = 0.0))
            products += copy
            bom[p.id]?.let { bom[copy.id] = it }
            c.note = "Product ${p.name} duplicated as #${copy.id}"
            ApiResponse(true, productId = copy.id)
        },
        "GET admin/product_images.php" to { c -> staff(c); ApiResponse(true, images = imagesOf(c.int("product_id"))) },
        "POST admin/product_images.php" to { c ->
            staff(c, write = true)
            if (c.contentType.startsWith("multipart/")) {
                val parts = multipart(c)
                val productId = parts["product_id"]?.second?.let { String(it).trim().toIntOrNull() } ?: throw Fail(400, "Missing product_id")
                if (products.none { it.id == productId }) throw Fail(404, "Product not found")
                val (fileName, data) = parts["image"] ?: throw Fail(400, "Missing image")
                if (data.isEmpty()) throw Fail(422, "Empty image")
                val name = "${id()}-${File(fileName ?: "photo.jpg").name}"
                File(uploads, name).writeBytes(data)
                val list = imagesOf(productId)
                list += ProductImage(id(), baseUrl + "uploads/" + name, if (list.isEmpty()) 1 else 0)
                refreshProduct(productId)
                c.note = "Photo uploaded for product #$productId"
                ApiResponse(true, images = list)
            } else {
                val r = c.json<ProductImageActionRequest>()
                val (productId, list) = images.entries.find { e -> e.value.any { it.id == r.imageId } }?.toPair() ?: throw Fail(404, "Image not found")
                when (r.action) {
                    "primary" -> list.replaceAll { it.copy(isPrimary = if (it.id == r.imageId) 1 else 0) }
                    "delete" -> {
                        val wasPrimary = list.first { it.id == r.imageId }.isPrimary == 1
                        list.removeAll { it.id == r.imageId }
                        if (wasPrimary && list.isNotEmpty()) list[0] = list[0].copy(isPrimary = 1)
                    }
                    else -> throw Fail(422, "Unknown action ${r.action}")
                }
                refreshProduct(productId)
                c.note = "Photo #${r.imageId} of product #$productId: ${r.action}"
                ApiResponse(true, images = list)
            }
        },

        "GET admin/components.php" to { c ->
            staff(c)
            val q = c.query["q"]
            ApiResponse(true, components = components.filter { matches(q, it.sku, it.name, it.categoryName) })
        },
        "GET admin/component_categories.php" to { c -> staff(c); ApiResponse(true, categories = categories) },
        "POST admin/components.php" to { c ->
            val u = staff(c, write = true)
            val r = c.json<ComponentSaveRequest>()
            if (r.name.isBlank()) throw Fail(422, "Name is required")
            val cat = r.categoryId?.let { id -> categories.find { it.id == id } ?: throw Fail(422, "Unknown category") }
            val old = r.id?.let { id -> components.find { it.id == id } ?: throw Fail(404, "Component not found") }
            val saved = ComponentItem(old?.id ?: id(), r.sku, r.name.trim(), cat?.id, cat?.name, r.unit, r.unitCost ?: old?.unitCost ?: 0.0,
                old?.qtyOnHand ?: 0.0, r.reorderPoint ?: old?.reorderPoint ?: 0.0, if (r.isActive) 1 else 0)
            if (old == null) components += saved else components[components.indexOf(old)] = saved
            r.stockAdjust?.takeIf { it != 0.0 }?.let { moveComponent(saved.id, it, "adjust", r.stockNotes.orEmpty(), u.displayName) }
            c.note = "Component ${saved.name} ${if (old == null) "created" else "updated"}"
            ApiResponse(true, componentId = saved.id)
        },

        "GET admin/users.php" to { c -> staff(c, adminOnly = true); ApiResponse(true, users = users) },
        "POST admin/user_save.php" to { c ->
            staff(c, adminOnly = true)
            val r = c.json<UserSaveRequest>()
            if (r.email.isBlank() || r.displayName.isBlank()) throw Fail(422, "Email and display name are required")
            if (r.role !in listOf("admin", "manager", "pos", "viewer")) throw Fail(422, "Unknown role ${r.role}")
            if (users.any { it.email.equals(r.email.trim(), ignoreCase = true) && it.id != r.id }) throw Fail(422, "Email already in use")
            val old = r.id?.let { id -> users.find { it.id == id } ?: throw Fail(404, "User not found") }
            if (old == null && r.password.length < 6) throw Fail(422, "Password must be at least 6 characters")
            val saved = StaffUser(old?.id ?: id(), r.email.trim(), r.displayName.trim(), r.role, if (r.isActive) 1 else 0, old?.lastLoginAt)
            if (old == null) users += saved else users[users.indexOf(old)] = saved
            if (r.password.isNotBlank()) userPasswords[saved.id] = r.password
            c.note = "User ${saved.email} ${if (old == null) "created" else "updated"}"
            ApiResponse(true, userId = saved.id)
        },

        "GET admin/production.php" to { c ->
            staff(c)
            val status = c.query["status"]?.takeIf { it.isNotBlank() }
            ApiResponse(true, jobs = jobs.filter { status == null || it.status == status }.map(::jobSummary))
        },
        "POST admin/production/start.php" to { c ->
            val u = staff(c, write = true)
            val r = c.json<ProductionStartRequest>()
            val o = order(r.orderId)
            if (jobs.any { it.orderId == o.d.id }) throw Fail(422, "Order already has a production job")
            val list = pickList(o.d)
            if (list.isEmpty()) throw Fail(422, "No bill of materials for this order")
            val job = ProductionJobDetail(id(), "JOB-${jobs.size + 1}", o.d.id, o.d.orderNumber, status = "in_progress",
                assignedName = r.assignedTo?.let { id -> users.find { it.id == id }?.displayName } ?: u.displayName,
                pickCount = list.size, pickedCount = 0, pickList = list)
            jobs += job
            if (r.startOrder && "in_production" in transitions[o.d.status].orEmpty()) transition(o, "in_production", u.displayName)
            c.note = "Production ${job.jobNumber} started for order ${o.d.orderNumber}"
            ApiResponse(true, job = job.copy(orderStatus = o.d.status, allowedOrderTransitions = transitions[o.d.status]))
        },
        "POST admin/production/complete.php" to { c ->
            val u = staff(c, write = true)
            val r = c.json<ProductionCompleteRequest>()
            val i = jobs.indexOfFirst { it.id == r.jobId }
            if (i < 0) throw Fail(404, "Job not found")
            if (jobs[i].status == "completed") throw Fail(422, "Job is already completed")
            jobs[i] = jobs[i].copy(status = "completed", notes = r.notes)
            val o = order(jobs[i].orderId)
            if ("ready" in transitions[o.d.status].orEmpty()) transition(o, "ready", u.displayName, "Production complete")
            c.note = "Production ${jobs[i].jobNumber} completed"
            ApiResponse(true, job = jobs[i])
        },

        "GET admin/pos_product_search.php" to { c ->
            staff(c)
            val q = c.query["q"].orEmpty()
            val cust = c.query["customer_id"]?.toIntOrNull()?.let { id -> customers.find { it.id == id } }
            PosSearchResponse(true, products = products.filter { it.isPublished == 1 && q.isNotBlank() && matches(q, it.sku, it.name) }.map {
                val price = priceFor(it, cust)
                PosSearchProduct(it.id, it.sku, it.name, price, "$" + "%.2f".format(price))
            })
        },
        "POST admin/pos_checkout.php" to { c ->
            val u = staff(c, write = true)
            val r = c.json<PosCheckoutRequest>()
            val cust = r.customerId?.let { id -> customers.find { it.id == id } ?: throw Fail(404, "Customer not found") }
            val t = totals(r.lines, cust)
            val number = "R-${"%04d".format(receipts.size + 1)}"
            takeStock(t.lines, "pos_sale", "Receipt $number", u.displayName)
            val receipt = ReceiptDetail(id(), number, cust?.name ?: r.customerName.ifBlank { "Walk-in" }, cust?.email ?: r.customerEmail,
                t.subtotal, t.hst, t.total, r.paymentMethod, stamp(now()), t.lines)
            receipts += receipt to now()
            c.note = "POS sale $number, total ${t.total}"
            ApiResponse(true, receiptId = receipt.id, receipt = receipt)
        },
        "GET admin/receipt.php" to { c ->
            staff(c)
            ApiResponse(true, receipt = receipts.find { it.first.id == c.int("id") }?.first ?: throw Fail(404, "Receipt not found"))
        },

        "GET admin/reports.php" to { c ->
            staff(c, adminOnly = true)
            val days = c.query["days"]?.toIntOrNull()?.takeIf { it > 0 } ?: 30
            val since = now().minusDays(days.toLong())
            val shop = orders.filter { it.at.isAfter(since) && it.d.status != "cancelled" }
            val pos = receipts.filter { it.second.isAfter(since) }
            ApiResponse(true, days = days,
                sales = SalesSummary(round2(shop.sumOf { it.d.total ?: 0.0 }), shop.size, round2(pos.sumOf { it.first.total }), pos.size),
                margins = products.map { p ->
                    val cost = if (p.costMode == "manual") p.manualCost
                    else bom[p.id]?.sumOf { l -> l.qty * (l.unitCostOverride ?: components.find { it.id == l.componentId }?.unitCost ?: 0.0) }
                    MarginRow(p.id, p.name, cost?.let { round2((p.price - it) / p.price * 100) }, p.basePrice, cost?.let(::round2))
                },
                materials = components.map { cmp ->
                    val used = movements.filter { it.second.isAfter(since) && it.first.productId == 0 && it.first.productName == cmp.name && it.first.qtyDelta < 0 }
                        .sumOf { -it.first.qtyDelta } / days
                    MaterialRow(cmp.name, if (cmp.qtyOnHand <= cmp.reorderPoint) "reorder" else if (cmp.qtyOnHand <= 2 * cmp.reorderPoint) "order soon" else "ok",
                        if (used > 0) round2((cmp.qtyOnHand - cmp.reorderPoint) / used) else null)
                })
        },
        "GET admin/settings.php" to { c ->
            staff(c, adminOnly = true)
            ApiResponse(true, generalSettings = general, taxSettings = tax, emailSettings = email)
        },
        "POST admin/settings.php" to { c ->
            staff(c, adminOnly = true)
            val r = c.json<SettingsSaveRequest>()
            when (r.tab) {
                "general" -> general = general.copy(shopLaborRate = r.shopLaborRate ?: general.shopLaborRate,
                    appDiscountsEnabled = r.appDiscountsEnabled ?: general.appDiscountsEnabled)
                "tax" -> {
                    if ((r.hstRate ?: 0.0) < 0) throw Fail(422, "HST rate cannot be negative")
                    tax = TaxSettings(r.hstRate ?: tax.hstRate, r.businessLegalName ?: tax.businessLegalName,
                        r.businessHstNumber ?: tax.businessHstNumber, r.businessTaxExemptEnabled ?: tax.businessTaxExemptEnabled)
                }
                "email" -> email = EmailSettings(r.adminNotifyEmail ?: email.adminNotifyEmail, r.mailFrom ?: email.mailFrom,
                    r.mailFromName ?: email.mailFromName, r.notifyNewOrders ?: email.notifyNewOrders, r.notifyLowStock ?: email.notifyLowStock,
                    r.smtpEnabled ?: email.smtpEnabled, r.smtpHost ?: email.smtpHost, r.smtpPort ?: email.smtpPort,
                    r.smtpEncryption ?: email.smtpEncryption, r.smtpUser ?: email.smtpUser,
                    email.smtpPasswordSet == true || !r.smtpPassword.isNullOrEmpty())
                else -> throw Fail(422, "Unknown settings tab ${r.tab}")
            }
            c.note = "Settings saved: ${r.tab}"
            ApiResponse(true, saved = true, tab = r.tab)
        },
        "GET admin/audit_log.php" to { c ->
            staff(c, adminOnly = true)
            ApiResponse(true, logs = audit.reversed().take(c.query["limit"]?.toIntOrNull() ?: 100))
        },
    )

    private fun multipart(c: Call): Map<String, Pair<String?, ByteArray>> {
        val boundary = "--" + c.contentType.substringAfter("boundary=").trim('"')
        return String(c.bytes, Charsets.ISO_8859_1).split(boundary).filter { it.startsWith("\r\n") }.associate { part ->
            val (head, data) = part.removePrefix("\r\n").split("\r\n\r\n", limit = 2)
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty()
            name to (Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) to data.removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }
    }

    private fun handle(ex: HttpExchange) = synchronized(this) {
        val path = ex.requestURI.path.removePrefix("/")
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val call = Call(ex.requestMethod, path, query, ex.requestBody.readBytes(), ex.requestHeaders.getFirst("Content-Type").orEmpty(), token, tokens[token])
        val (code, result) = try {
            val route = routes["${call.method} $path"] ?: throw Fail(404, "Not found")
            if (token != null && call.who == null && !path.startsWith("auth/")) throw Fail(401, "Session expired, please log in again")
            if ((path.startsWith("customer/") || path.startsWith("admin/")) && call.who == null) throw Fail(401, "Not signed in")
            val result = route(call)
            call.note?.let { audit += AuditLogEntry(id(), stamp(now()), userName(call.who) ?: "Guest", path.removeSuffix(".php"), it) }
            200 to result
        } catch (e: Fail) {
            e.code to ApiResponse(false, error = e.message)
        } catch (e: Exception) {
            400 to ApiResponse(false, error = "Bad request: ${e.message}")
        }
        val bytes = gson.toJson(result).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val PRODUCT_REORDER_POINT = 5.0

        /** Starts a freshly seeded server on 127.0.0.1 and a free port. */
        fun start(): StubServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            val server = StubServer(http)
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }
    }
}
