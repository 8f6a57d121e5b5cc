/*
 * Renders the photo step of the returns flow as a body (camera preview or a permission notice, a
 * five-slot thumbnail strip, a video notice, defect chips, a note and any failure) and a bottom
 * panel of buttons. The preview sits in the body while its triggers sit in the panel, so both
 * share one remembered CameraHandle: ReturnsCamera receives it, and the panel calls its nullable
 * shoot and toggleVideo callbacks through safe calls and reads its recording flag. All displayed
 * state comes from ReturnsUi and every user action goes out through a ReturnsActions callback.
 */
package store.denco.assembler.feature.wms.returns

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CameraAlt
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzReturns
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Bước chụp ảnh: BODY (camera, dải ảnh, chip lỗi, ghi chú) và PANEL (các nút).
 *
 * Chiều cao camera là phần còn lại của màn hình sau khi trừ phần khung, kẹp về
 * [RzReturns.cameraMinH]..[RzReturns.cameraMaxH].
 */
@Composable
internal fun ColumnScope.PhotosBody(ui: ReturnsUi, actions: ReturnsActions) {
  val p = rzPalette()
  // Nút chụp nằm ở PANEL, camera ở BODY — [handle] nối hai bên.
  val handle = remember { CameraHandle() }
  val screenH = LocalConfiguration.current.screenHeightDp.dp
  // The chrome allowance depends on videoNeeded, so turning video on shrinks the camera. Reading
  // LocalConfiguration makes this recompute when the screen height changes, for example on
  // rotation.
  val cameraH = (screenH - RzReturns.photoChrome(ui.videoNeeded)).coerceIn(RzReturns.cameraMinH, RzReturns.cameraMaxH)

  RzBody {
    // With permission denied the preview is not composed at all; the panel also checks
    // cameraDenied, disabling the shutter and hiding the video button.
    if (ui.cameraDenied) {
      RzNotice(
        title = stringResource(R.string.ret_camera_off_title),
        icon = Icons.Outlined.WarningAmber,
        warn = true,
        content = {
          Text(stringResource(R.string.ret_camera_off_body), color = p.text, style = RzText.why)
        },
      )
    } else {
      // The cap of 5 here must match the five strip slots and the shutter's size check below;
      // changing one means changing all three.
      ReturnsCamera(
        cam = CameraUse(
          photos = ui.photos.size, maxPhotos = 5, videoNeeded = ui.videoNeeded,
          onPhoto = actions.addPhoto, onVideo = actions.addVideo, onDenied = actions.cameraDenied,
        ),
        modifier = Modifier.fillMaxWidth().height(cameraH),
        handle = handle,
      )
    }

    PhotoStrip(ui.photos)

    if (ui.videoNeeded) {
      // The notice warns while video is null and switches to the done text once a video exists.
      RzNotice(
        title = stringResource(if (ui.video == null) R.string.ret_video_needed else R.string.ret_video_done),
        icon = Icons.Outlined.CameraAlt,
        warn = ui.video == null,
        content = {},
      )
    }

    // Chip lỗi chỉ hiện với hàng hỏng.
    if (ui.grade == "defect") ChipFlow(ui, actions)

    Text(
      stringResource(if (ui.grade == "defect") R.string.ret_photos_note_defect else R.string.ret_photos_note_good),
      color = p.t3,
      style = RzText.why,
    )

    // The failure is shown with onRetry set to null.
    ui.failure?.let { ReturnsFailure(failure = it, onRetry = null) }
  }

  RzPanel(maxFraction = RzReturns.panelTall) {
    // Hàng nút: chụp lại / chụp / quay video.
    Row(
      Modifier.fillMaxWidth(),
      Arrangement.spacedBy(Rz.spaceSm),
      Alignment.CenterVertically,
    ) {
      // Retake is enabled once anything has been captured: with zero photos and no video it is
      // disabled, and with one photo or just a video it is enabled.
      RzButton(
        label = stringResource(R.string.ret_retake),
        onClick = actions.retake,
        kind = RzBtn.Neutral,
        small = true,
        enabled = ui.photos.isNotEmpty() || ui.video != null,
        icon = Icons.Outlined.Refresh,
        modifier = Modifier.weight(1f),
      )

      // Chụp được khi camera còn quyền và chưa đủ 5 ảnh.
      val canShoot = ui.photos.size < 5 && !ui.cameraDenied
      // The safe call means a press does nothing while the camera has not set shoot on the handle.
      ShutterButton(enabled = canShoot, onClick = { handle.shoot?.invoke() })

      // Nút quay video chỉ hiện khi cần video; nếu không, một Box rỗng giữ chỗ.
      if (ui.videoNeeded && !ui.cameraDenied) {
        // One button both starts and stops recording through toggleVideo; its colour follows the
        // handle's recording flag.
        RzButton(
          label = stringResource(R.string.ret_video_shoot),
          onClick = { handle.toggleVideo?.invoke() },
          // Amber lúc đang quay.
          kind = if (handle.recording) RzBtn.Amber else RzBtn.Neutral,
          modifier = Modifier.weight(1f),
          small = true,
        )
      } else {
        // Because it has weight 1f like the retake button, the placeholder keeps the shutter
        // centred when the video button is absent.
        Box(Modifier.weight(1f))
      }
    }

    // Done needs ready and not busy. The caption counts missing photos: with photosLeft at 2 it
    // shows the need string with 2, and at 0 no caption appears.
    RzButton(
      label = stringResource(R.string.ret_photos_done),
      onClick = actions.photosDone,
      kind = RzBtn.Accent,
      modifier = Modifier.fillMaxWidth(),
      enabled = ui.ready && !ui.busy,
      caption = if (ui.photosLeft > 0) {
        stringResource(R.string.ret_need_photos, ui.photosLeft)
      } else {
        null
      },
    )
    // Skip is offered only when ReturnsUi marks photos as optional.
    if (ui.photosOptional) {
      RzButton(
        label = stringResource(R.string.ret_photos_skip),
        onClick = actions.skipPhotos,
        kind = RzBtn.Ghost,
        modifier = Modifier.fillMaxWidth(),
        small = true,
      )
    }
  }
}

/**
 * 5 ô ảnh. Ô chưa có ảnh là một dấu `+`.
 */
@Composable
private fun PhotoStrip(photos: List<String>) {
  val p = rzPalette()
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
    verticalAlignment = Alignment.Top,
  ) {
    // Exactly five slots are drawn whatever the list size: with 2 photos slots 3 to 5 show a plus,
    // and with 7 only the first five appear.
    for (i in 0 until 5) {
      val data = photos.getOrNull(i)
      if (data != null) {
        // Each photo string is passed straight to RzPhoto as its url.
        RzPhoto(url = data, size = RzReturns.thumbH, radius = RzReturns.thumbRadius)
      } else {
        val shape = RoundedCornerShape(RzReturns.thumbRadius)
        Box(
          Modifier
            .size(width = RzReturns.thumbW, height = RzReturns.thumbH)
            .clip(shape)
            .border(Rz.hairline, p.line2, shape),
          contentAlignment = Alignment.Center,
        ) {
          Text("+", color = p.t3, style = RzText.why)
        }
      }
    }
  }
}

/**
 * Shows every entry of RETURN_CHIPS in wrapping rows, marking a chip selected when it is in
 * ui.chips; a tap sends that chip to actions.toggleChip, so selection lives only in ReturnsUi.
 */
@Composable
private fun ChipFlow(ui: ReturnsUi, actions: ReturnsActions) {
  FlowRow(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
    verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
  ) {
    RETURN_CHIPS.forEach { chip ->
      val on = chip in ui.chips
      ReturnChip(chip, on) { actions.toggleChip(chip) }
    }
  }
}

/**
 * Draws one pill with a checkbox role, where the selected flag drives background, border and text
 * colour together.
 */
@Composable
private fun ReturnChip(text: String, selected: Boolean, onClick: () -> Unit) {
  val p = rzPalette()
  val shape = RoundedCornerShape(Rz.radiusFull)
  Box(
    modifier =
      Modifier
        .heightIn(min = RzReturns.chipH)
        .clip(shape)
        .background(if (selected) p.accBg else p.overlay)
        .border(Rz.hairline, if (selected) p.accSolid else p.line2, shape)
        .clickable(role = Role.Checkbox, onClick = onClick)
        .padding(horizontal = Rz.spaceSm),
    contentAlignment = Alignment.Center,
  ) {
    Text(text, color = if (selected) p.acc else p.text, style = RzText.btnSm)
  }
}

/**
 * Draws the round shutter: the border draws the outer ring, padding by shutterInset then shrinks
 * the area, and the background fills a smaller circle inside it, leaving a gap between ring and
 * fill. Moving padding after background would remove that gap. When disabled the button is drawn
 * at 0.4 alpha and clickable ignores taps.
 */
@Composable
private fun ShutterButton(
  enabled: Boolean,
  onClick: () -> Unit,
) {
  val p = rzPalette()
  Box(
    Modifier
      .size(RzReturns.shutter)
      .alpha(if (enabled) 1f else 0.4f)
      .clip(CircleShape)
      .border(RzReturns.shutterRing, p.accSolid, CircleShape)
      .clickable(
        enabled = enabled,
        role = Role.Button,
        onClickLabel = stringResource(R.string.ret_photo_shoot),
        onClick = onClick,
      )
      .padding(RzReturns.shutterInset)
      .background(p.accSolid, CircleShape),
  )
}

/** Độ mờ của nút chụp khi bị tắt. */
private const val SHUTTER_OFF = 0.4f
