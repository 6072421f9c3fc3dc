/*
 * Extracts the customer profile from a response; a null customer throws NullPointerException.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.CustomerProfile

internal class CustomerProfileResultMapper {
    suspend operator fun invoke(response: ApiResponse): CustomerProfile {
        return response.customer!!
    }
}
