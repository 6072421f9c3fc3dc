/*
 * Extracts the order detail from a response; a null order throws NullPointerException.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.OrderDetail

internal class CustomerOrderResultMapper {
    suspend operator fun invoke(response: ApiResponse): OrderDetail {
        return response.order!!
    }
}
