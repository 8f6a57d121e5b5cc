/*
 * Fetches the products for a barcode as a BarcodeResult.
 */
package store.denco.assembler.data.barcode

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import store.denco.assembler.R
import store.denco.assembler.data.net.api.BarcodeApi
import store.denco.assembler.data.net.apiCall

@Singleton
class BarcodeRepository @Inject constructor(
    private val barcodeApi: BarcodeApi,
    @ApplicationContext private val context: Context,
) {
    suspend fun getProducts(barcode: String?): BarcodeResult {
        // Null or blank input makes no network call and yields an empty success.
        if (barcode.isNullOrBlank()) return BarcodeResult.Success(emptyList())

        // Body-based errors take their text from the body, passing the server error title
        // resource, and the other handler uses a generic transport message.
        return apiCall(
            { body -> BarcodeResult.Error(body.text(context, R.string.error_server_title)) },
            { _ -> BarcodeResult.Error(context.getString(R.string.repo_transport_generic)) },
        ) {
            BarcodeResult.Success(barcodeApi.getProducts(barcode))
        }
    }
}
