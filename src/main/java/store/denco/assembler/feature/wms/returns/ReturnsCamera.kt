/*
 * Shows a live back-camera viewfinder for the returns workflow, saves photos and videos as
 * app-private files and hands their paths to the CameraUse callbacks. ReturnsCamera first gates on
 * LocalReturnsCameraLive and the camera permission, drawing a plain box until both allow the live
 * view, and only then composes LiveCamera. LiveCamera binds preview, photo and video use cases to
 * the lifecycle owner and builds shoot and toggleVideo actions. Those actions are published to a
 * CameraHandle after each composition, or to an in-frame button row when the caller passes no
 * handle.
 */
package store.denco.assembler.feature.wms.returns

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzReturns
import store.denco.assembler.ui.theme.rzPalette
import java.io.File
import java.util.UUID

/** Reference camera aspect (width/height) for the live preview. */
const val CAMERA_RATIO = 0.75f

/**
 * Provided by the host: `true` shows the live viewfinder, `false` a plain
 * placeholder. Defaults to `true`.
 */
val LocalReturnsCameraLive = staticCompositionLocalOf { true }

/**
 * Builds a fresh path under filesDir/returns-media, creating that folder if needed, with a random
 * UUID name; for example, ext "jpg" gives returns-media/<uuid>.jpg. Only the path is made here;
 * the capture call writes the file.
 */
fun mediaFile(context: Context, ext: String): File =
    File(context.filesDir, "returns-media").apply { mkdirs() }
        .let { File(it, "${UUID.randomUUID()}.$ext") }

/**
 * Live CameraX viewfinder for the returns workflow.
 *
 * [cam] supplies the photo/video limits and the result callbacks.
 *
 * The [handle] lets an external control surface fire shoot/video. When no
 * [handle] is given, an in-frame row with the photo shutter (and the video
 * toggle when [CameraUse.videoNeeded]) is drawn below the preview.
 *
 * Falls back to a placeholder when the permission was denied or
 * [LocalReturnsCameraLive] is `false`.
 *
 * @param ratio fixed width/height aspect; `null` = fill all remaining height.
 */
@Composable
fun ReturnsCamera(
    cam: CameraUse,
    modifier: Modifier = Modifier,
    handle: CameraHandle? = null,
    ratio: Float? = CAMERA_RATIO,
) {
    val palette = rzPalette()
    // With the live view switched off, the permission is never checked or requested.
    if (!LocalReturnsCameraLive.current) {
        Box(modifier.sized(ratio).background(palette.well))
        return
    }
    val context = LocalContext.current
    // Read once when first composed; later changes come only from the launcher result below.
    var granted by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED,
        )
    }
    // Setting granted to true recomposes into LiveCamera; a refusal is also reported to the caller
    // through onDenied.
    val permission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { ok ->
        granted = ok
        if (!ok) cam.onDenied()
    }
    // Keyed on Unit, so the request is made at most once each time this enters composition, and
    // only when the permission is missing.
    LaunchedEffect(Unit) {
        if (!granted) permission.launch(Manifest.permission.CAMERA)
    }
    // Keeps the same placeholder shown while the request is pending or after it was refused.
    if (!granted) {
        Box(modifier.sized(ratio).background(palette.well))
        return
    }
    LiveCamera(cam, modifier, handle, ratio)
}

/**
 * A null ratio leaves the modifier unchanged so the caller's size decides.
 */
private fun Modifier.sized(ratio: Float?): Modifier =
    if (ratio != null) aspectRatio(ratio) else this

@Composable
private fun LiveCamera(use: CameraUse, modifier: Modifier, handle: CameraHandle?, ratio: Float?) {
    // Without an external handle a local one is kept, so the actions always have a target even
    // though only the in-frame buttons use them.
    val h = handle ?: remember { CameraHandle() }
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    val executor = remember { ContextCompat.getMainExecutor(context) }
    // Remembered so every binding and capture call works on the same use-case instances across
    // recompositions.
    val imageCapture = remember { ImageCapture.Builder().build() }
    val videoCapture = remember {
        VideoCapture.withOutput(Recorder.Builder().build())
    }
    // Non-null exactly while a video is recording; toggleVideo uses it to choose between stopping
    // and starting.
    var recording by remember { mutableStateOf<Recording?>(null) }
    val previewView = remember { PreviewView(context) }

    // Keyed on the lifecycle owner: a new owner disposes the old binding and binds again.
    DisposableEffect(owner) {
        val providerFuture = ProcessCameraProvider.getInstance(context)
        val bindListener = Runnable {
            // Runs as the future's listener, so get() returns an already completed result.
            val provider = providerFuture.get()
            val preview = Preview.Builder().build().also { p ->
                p.setSurfaceProvider(previewView.surfaceProvider)
            }
            // Clears whatever this provider had bound before, so binding starts from a clean
            // state.
            provider.unbindAll()
            // Prefer preview+photo+video; if the device rejects that
            // combination, fall back to preview+photo.
            runCatching {
                provider.bindToLifecycle(
                    owner,
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    preview,
                    imageCapture,
                    videoCapture,
                )
            }.recoverCatching {
                // Drops anything the failed attempt may have left bound before retrying without
                // video.
                provider.unbindAll()
                provider.bindToLifecycle(
                    owner,
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    preview,
                    imageCapture,
                )
            }.onFailure { use.onDenied() }
        }
        providerFuture.addListener(bindListener, executor)
        // runCatching keeps disposal from throwing if the provider future itself failed.
        onDispose { runCatching { providerFuture.get().unbindAll() } }
    }

    // Each shot writes a new jpg; the callback runs on the main executor, so onPhoto is called on
    // the main thread.
    val shoot = {
        val file = mediaFile(context, "jpg")
        imageCapture.takePicture(
            ImageCapture.OutputFileOptions.Builder(file).build(),
            executor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(result: ImageCapture.OutputFileResults) {
                    use.onPhoto(file.path)
                }

                override fun onError(e: ImageCaptureException) {
                    // Removes any partial output so a failed shot leaves no file behind.
                    file.delete()
                }
            },
        )
    }
    val toggleVideo = {
        val active = recording
        if (active != null) {
            // Stopping does not report the video here; the path arrives later with the Finalize
            // event.
            active.stop()
            recording = null
            // Mirrors the recording state onto the handle for an external control surface.
            h.recording = false
        } else {
            val file = mediaFile(context, "mp4")
            // onVideo fires only on a Finalize event without error, so a failed recording reports
            // nothing.
            recording = videoCapture.output
                .prepareRecording(context, FileOutputOptions.Builder(file).build())
                .start(executor) { event ->
                    if (event is VideoRecordEvent.Finalize && !event.hasError()) {
                        use.onVideo(file.path)
                    }
                }
            h.recording = true
        }
    }
    // Publish the current actions to the handle after each composition.
    SideEffect {
        h.shoot = shoot
        h.toggleVideo = toggleVideo
    }

    Column(
        modifier,
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
    ) {
        AndroidView(
            factory = { previewView },
            modifier = Modifier.fillMaxWidth().sized(ratio).then(
                // Without a ratio the viewfinder fills the remaining height.
                if (ratio == null) Modifier.fillMaxHeight() else Modifier,
            ),
        )
        if (handle == null) {
            // In-frame controls, drawn only when no external handle drives
            // the camera.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                verticalAlignment = Alignment.Top,
            ) {
                // For example, photos = 3 and maxPhotos = 3 disables the shutter, while 2 of 3
                // keeps it enabled.
                RzButton(
                    label = stringResource(R.string.ret_photo_shoot),
                    onClick = shoot,
                    kind = RzBtn.Accent,
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = RzReturns.shutter),
                    enabled = use.photos < use.maxPhotos,
                )
                if (use.videoNeeded) {
                    // One button with an unchanged label both starts and stops recording through
                    // toggleVideo.
                    RzButton(
                        label = stringResource(R.string.ret_video_shoot),
                        onClick = toggleVideo,
                        kind = RzBtn.Neutral,
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = RzReturns.shutter),
                    )
                }
            }
        }
    }
}
