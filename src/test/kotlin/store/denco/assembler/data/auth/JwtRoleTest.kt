/*
 * Checks how JwtRole.modeAccess turns token claims into mode flags, comparing the wms and driver
 * flags as a pair.
 */
package store.denco.assembler.data.auth

import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The role rules that role gating rests on: which token opens WMS and the driver mode. */
@RunWith(RobolectricTestRunner::class)
class JwtRoleTest {

    /**
     * Only the middle segment carries claims, encoded URL-safe with no padding or line breaks, as
     * a JWT does.
     */
    private fun token(claims: String): String =
        "x." + Base64.encodeToString(claims.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) + ".y"

    private fun wmsAndDriver(claims: String) = JwtRole.modeAccess(token(claims)).let { it.wms to it.driver }

    @Test
    fun wmsComesFromTheOrgRoleTheProductRoleOrThePlatformBypass() {
        assertEquals(true to false, wmsAndDriver("""{"active_org":{"custom_role":"warehouse_worker"}}"""))
        assertEquals(false to false, wmsAndDriver("""{"active_org":{"custom_role":"seller_packer"}}"""))
        // A wms product override lifts a seller_packer role, which alone opens nothing, into WMS.
        assertEquals(true to false, wmsAndDriver("""{"active_org":{"custom_role":"seller_packer","products":[{"code":"wms","role_override":"picker"}]}}"""))
        // A super_admin platform role opens WMS even with an empty active_org.
        assertEquals(true to false, wmsAndDriver("""{"platform_role":"super_admin","active_org":{}}"""))
        // The driver role opens the driver mode but not WMS.
        assertEquals(false to true, wmsAndDriver("""{"active_org":{"custom_role":"warehouse_driver"}}"""))
    }

    @Test
    fun aMissingOrBrokenTokenOpensOnlyTheSellerModes() {
        val none = JwtRole.modeAccess(null)
        // Without a readable token, assembly and remark stay open, while WMS and driver stay
        // closed.
        assertEquals(ModeAccess(assembly = true, remark = true, wms = false, driver = false), none)
        assertEquals(none, JwtRole.modeAccess("not-a-jwt"))
    }
}
