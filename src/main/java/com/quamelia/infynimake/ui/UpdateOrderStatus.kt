/*
 * Changes an order's status through one of two admin endpoints and returns that endpoint's
 * response as is.
 */
package com.quamelia.infynimake.ui

internal suspend fun updateOrderStatus(
    model: AppViewModel,
    orderId: Int,
    status: String,
    carrier: String?,
    trackingNumber: String?,
): com.quamelia.infynimake.data.ApiResponse {
        // Either shipping detail sends a fulfillment "transition" request. For example, a carrier
        // with a null tracking number still goes this way.
        return if (carrier != null || trackingNumber != null) {
            model.api.adminOrderFulfillment(
                com.quamelia.infynimake.data.OrderFulfillmentRequest(
                    orderId = orderId,
                    action = "transition",
                    status = status,
                    carrier = carrier,
                    trackingNumber = trackingNumber,
                ),
            )
        } else {
            // With neither a carrier nor a tracking number, only the id and status are sent.
            model.api.adminOrderUpdate(
                com.quamelia.infynimake.data.OrderUpdateRequest(orderId, status),
            )
        }
    }
