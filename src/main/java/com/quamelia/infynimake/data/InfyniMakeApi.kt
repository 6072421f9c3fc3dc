/*
 * Declares the Retrofit endpoints the app calls for sign-in, the storefront, customer self-service
 * and staff back-office work. Each method is a suspend call whose relative path resolves against
 * the Retrofit base URL. Most calls return the shared ApiResponse envelope, while the two search
 * calls return their own typed responses. Several paths are declared twice, as a GET that reads
 * and a POST that writes, so the HTTP method alone tells those pairs apart.
 */
package com.quamelia.infynimake.data

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface InfyniMakeApi {
    @POST("auth/customer_login.php")
    suspend fun customerLogin(@Body body: LoginRequest): ApiResponse

    @POST("auth/customer_register.php")
    suspend fun customerRegister(@Body body: RegisterRequest): ApiResponse

    @POST("auth/staff_login.php")
    suspend fun staffLogin(@Body body: LoginRequest): ApiResponse

    /**
     * Takes no body, so nothing in this request itself names the session being closed.
     */
    @POST("auth/logout.php")
    suspend fun logout(): ApiResponse

    /** The signed-in user for the bearer token; any other token is answered with 401. */
    @GET("auth/me.php")
    suspend fun me(): ApiResponse

    @GET("shop/products.php")
    suspend fun products(): ApiResponse

    @GET("shop/product.php")
    suspend fun product(@Query("id") id: Int): ApiResponse

    @POST("shop/quote.php")
    suspend fun quote(@Body body: QuoteRequest): ApiResponse

    @POST("shop/checkout.php")
    suspend fun checkout(@Body body: CheckoutRequest): ApiResponse

    @GET("customer/me.php")
    suspend fun customerMe(): ApiResponse

    /**
     * Shares its path with customerMe; only the POST method and the body make this an update
     * rather than a read.
     */
    @POST("customer/me.php")
    suspend fun customerUpdate(@Body body: CustomerSaveRequest): ApiResponse

    @GET("customer/orders.php")
    suspend fun customerOrders(): ApiResponse

    @GET("customer/order.php")
    suspend fun customerOrder(@Query("id") id: Int): ApiResponse

    @GET("admin/dashboard.php")
    suspend fun adminDashboard(): ApiResponse

    @GET("admin/inventory.php")
    suspend fun adminInventory(): ApiResponse

    @POST("admin/inventory.php")
    suspend fun adminInventoryAdjust(@Body body: StockAdjustRequest): ApiResponse

    /**
     * Unlike most calls here, this returns InventorySearchResponse, so the items come back typed
     * instead of inside ApiResponse.
     */
    @GET("admin/inventory_item_search.php")
    suspend fun inventoryItemSearch(@Query("q") q: String): InventorySearchResponse

    /**
     * Retrofit leaves a null query value out of the URL, so calling adminOrders() with no argument
     * sends no status parameter at all.
     */
    @GET("admin/orders.php")
    suspend fun adminOrders(@Query("status") status: String? = null): ApiResponse

    @GET("admin/order.php")
    suspend fun adminOrder(@Query("id") id: Int): ApiResponse

    @POST("admin/order_update.php")
    suspend fun adminOrderUpdate(@Body body: OrderUpdateRequest): ApiResponse

    @GET("admin/customers.php")
    suspend fun adminCustomers(@Query("q") q: String? = null): ApiResponse

    @GET("admin/customer.php")
    suspend fun adminCustomer(@Query("id") id: Int): ApiResponse

    /**
     * Creation posts to customer_save.php, while adminCustomerUpdate posts to customer.php with
     * the id in the query string rather than in the body.
     */
    @POST("admin/customer_save.php")
    suspend fun adminCustomerCreate(@Body body: CustomerSaveRequest): ApiResponse

    @POST("admin/customer.php")
    suspend fun adminCustomerUpdate(
        @Query("id") id: Int,
        @Body body: CustomerSaveRequest,
    ): ApiResponse

    @GET("admin/products.php")
    suspend fun adminProducts(@Query("q") q: String? = null): ApiResponse

    @GET("admin/product.php")
    suspend fun adminProduct(@Query("id") id: Int): ApiResponse

    @POST("admin/product_save.php")
    suspend fun adminProductSave(@Body body: ProductSaveRequest): ApiResponse

    /**
     * The body is a bare map, so the key names the server receives are set only by each caller.
     */
    @POST("admin/product_delete.php")
    suspend fun adminProductDelete(@Body body: Map<String, Int>): ApiResponse

    @POST("admin/product_duplicate.php")
    suspend fun adminProductDuplicate(@Body body: Map<String, Int>): ApiResponse

    @GET("admin/product_images.php")
    suspend fun adminProductImages(@Query("product_id") productId: Int): ApiResponse

    /**
     * Shares its path with adminProductImages, where the GET lists images by a product_id query
     * and this POST sends a request body instead.
     */
    @POST("admin/product_images.php")
    suspend fun adminProductImageAction(@Body body: ProductImageActionRequest): ApiResponse

    @GET("admin/components.php")
    suspend fun adminComponents(@Query("q") q: String? = null): ApiResponse

    @GET("admin/component_categories.php")
    suspend fun adminComponentCategories(): ApiResponse

    @POST("admin/components.php")
    suspend fun adminComponentSave(@Body body: ComponentSaveRequest): ApiResponse

    @GET("admin/users.php")
    suspend fun adminUsers(): ApiResponse

    @POST("admin/user_save.php")
    suspend fun adminUserSave(@Body body: UserSaveRequest): ApiResponse

    @GET("admin/production.php")
    suspend fun adminProduction(@Query("status") status: String? = null): ApiResponse

    @POST("admin/production/start.php")
    suspend fun adminProductionStart(@Body body: ProductionStartRequest): ApiResponse

    @POST("admin/production/complete.php")
    suspend fun adminProductionComplete(@Body body: ProductionCompleteRequest): ApiResponse

    /**
     * The query q is always sent, but customerId is dropped from the URL when it is null.
     */
    @GET("admin/pos_product_search.php")
    suspend fun posProductSearch(
        @Query("q") q: String,
        @Query("customer_id") customerId: Int? = null,
    ): PosSearchResponse

    @POST("admin/pos_checkout.php")
    suspend fun adminPosCheckout(@Body body: PosCheckoutRequest): ApiResponse

    @GET("admin/receipt.php")
    suspend fun adminReceipt(@Query("id") id: Int): ApiResponse

    /**
     * The default is a real number rather than null, so days=30 is sent whenever a caller omits
     * it.
     */
    @GET("admin/reports.php")
    suspend fun adminReports(@Query("days") days: Int = 30): ApiResponse

    @GET("admin/settings.php")
    suspend fun adminSettings(): ApiResponse

    @POST("admin/settings.php")
    suspend fun adminSettingsSave(@Body body: SettingsSaveRequest): ApiResponse

    @POST("admin/order_fulfillment.php")
    suspend fun adminOrderFulfillment(@Body body: OrderFulfillmentRequest): ApiResponse

    /**
     * Without an argument, limit=100 is still placed in the query.
     */
    @GET("admin/audit_log.php")
    suspend fun adminAuditLog(@Query("limit") limit: Int = 100): ApiResponse
}
