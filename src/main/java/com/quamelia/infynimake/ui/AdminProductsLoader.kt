/*
 * Loads admin products for the query q, passing it unchanged to adminProducts on the view model's
 * api at each invocation.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.InfyniMakeApi

private class AdminProductsLoader(

    private val viewModel: AppViewModel,

    private val q: String

) : suspend () -> ApiResponse {

    override suspend fun invoke(): ApiResponse {

        return adminApi().adminProducts(q)

    }

    private fun adminApi(): InfyniMakeApi {

        return viewModel.api

    }

}
