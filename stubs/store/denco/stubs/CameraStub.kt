/*
 * Stand-in for the device's camera, which CameraX's camera2 backend drives (ReturnsCamera.kt: the returns and driver
 * photo steps). install() (StubsPlugin) adds one back camera to Robolectric's ShadowCameraManager; the shadows below,
 * listed in src/test/resources/robolectric.properties, do what the camera hardware would: its capture session streams
 * frames while the viewfinder's repeating request is set and answers each capture with a frame, whose picture
 * ([CameraStub.picture], a JPEG) a JPEG ImageReader hands to the code as its image; and a SurfaceView gives the
 * viewfinder (PreviewView) a surface of the size it asks for. The camera permission is the user's to grant (the tests
 * grant it).
 */
package store.denco.stubs

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.hardware.camera2.CameraCaptureSession.CaptureCallback
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.media.Image
import android.media.ImageReader
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.shadows.ShadowNativeImageReader
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.shadows.TotalCaptureResultBuilder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

object CameraStub {
    /** The picture's size; the viewfinder streams at it or, on a small screen, at [VIEWFINDER]. */
    val SIZE = Size(640, 480)
    private val VIEWFINDER = Size(320, 240)
    /** The camera HAL's format of JPEG streams, as a stream configuration names it (ImageFormat.JPEG maps to it). */
    private const val HAL_PIXEL_FORMAT_BLOB = 0x21

    /** What the camera sees: a JPEG of [SIZE], made once. */
    val picture: ByteArray by lazy {
        val bitmap = Bitmap.createBitmap(SIZE.width, SIZE.height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
    }

    /** Whether the camera streams to a viewfinder, as it does from the moment the app has it open. */
    val streaming: Boolean get() = CameraSessionStandIn.streaming

    /** Adds the back camera (Robolectric drops its cameras after every test). */
    fun install() {
        CameraSessionStandIn.stopAll()
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        Shadow.extract<ShadowCameraCharacteristics>(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
            set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
            set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(SIZE) // the viewfinder's format (PRIVATE)
                .addOutputSize(VIEWFINDER)
                .addOutputSize(HAL_PIXEL_FORMAT_BLOB, SIZE)
                .build())
        }
        // The app is not created yet; Robolectric keeps its cameras in one table for every CameraManager.
        ShadowCameraManager().addCamera("0", characteristics)
    }
}

/**
 * The camera's capture session. A repeating request streams frames (20 a second) until it is replaced or stopped, or
 * the session closes; a capture is one frame per request. Each frame goes to the request's callback (started,
 * completed with its timestamp) and, where the request targets a JPEG reader, to that reader as [CameraStub.picture].
 */
@Implements(value = CameraCaptureSessionImpl::class, isInAndroidSdk = false)
class CameraSessionStandIn : ShadowCameraCaptureSessionImpl() {
    @RealObject private lateinit var session: CameraCaptureSessionImpl
    private var stream: ScheduledFuture<*>? = null

    @Implementation
    override fun captureSingleRequest(request: CaptureRequest, executor: Executor, callback: CaptureCallback): Int =
        captures(listOf(request), executor, callback)

    @Implementation
    protected fun captureBurstRequests(requests: List<CaptureRequest>, executor: Executor, callback: CaptureCallback): Int =
        captures(requests, executor, callback)

    @Implementation
    override fun setSingleRepeatingRequest(request: CaptureRequest, executor: Executor, callback: CaptureCallback): Int {
        stopRepeating()
        val sequence = sequences.incrementAndGet().toInt()
        stream = streamer.scheduleAtFixedRate({ executor.execute { frame(request, callback, sequence) } }, 0, 50, TimeUnit.MILLISECONDS)
            .also { streams += it }
        return sequence
    }

    @Implementation
    protected fun stopRepeating() {
        stream?.let { it.cancel(false); streams -= it }
        stream = null
    }

    @Implementation
    protected fun abortCaptures() = stopRepeating()

    @Implementation
    override fun close() {
        stopRepeating()
        super.close()
    }

    private fun captures(requests: List<CaptureRequest>, executor: Executor, callback: CaptureCallback): Int {
        val sequence = sequences.incrementAndGet().toInt()
        executor.execute {
            val last = requests.map { frame(it, callback, sequence) }.last()
            callback.onCaptureSequenceCompleted(session, sequence, last)
        }
        return sequence
    }

    private fun frame(request: CaptureRequest, callback: CaptureCallback, sequence: Int): Long {
        val number = frameNumbers.incrementAndGet()
        val timestamp = System.nanoTime()
        callback.onCaptureStarted(session, request, timestamp, number)
        request.targets.forEach { JpegReaderStandIn.expose(it, timestamp) }
        val result = TotalCaptureResultBuilder.newBuilder().set(CaptureResult.SENSOR_TIMESTAMP, timestamp).setSequenceId(sequence).build()
        ReflectionHelpers.setField(CaptureResult::class.java, result, "mRequest", request)
        callback.onCaptureCompleted(session, request, result)
        return number
    }

    companion object {
        private val sequences = AtomicLong()
        private val frameNumbers = AtomicLong()
        private val streams: MutableSet<ScheduledFuture<*>> = ConcurrentHashMap.newKeySet()
        private val streamer = Executors.newSingleThreadScheduledExecutor { Thread(it, "camera-stand-in").apply { isDaemon = true } }

        val streaming: Boolean get() = streams.isNotEmpty()

        /** Stops the streams that an earlier test's camera left running. */
        fun stopAll() = streams.toList().forEach { it.cancel(false); streams -= it }
    }
}

/**
 * ImageReader as Robolectric's native one, except that a JPEG reader's images are the camera's frames: each one
 * [CameraStub.picture] with the frame's timestamp.
 */
@Implements(value = ImageReader::class, callNativeMethodsByDefault = true, isInAndroidSdk = false)
class JpegReaderStandIn : ShadowNativeImageReader() {
    @RealObject private lateinit var reader: ImageReader
    private val frames = ConcurrentLinkedQueue<Long>()

    @Implementation
    override fun getSurface(): Surface = super.getSurface().also { if (reader.imageFormat == ImageFormat.JPEG) readers[it] = WeakReference(reader) }

    @Implementation
    protected fun acquireNextImage(): Image? =
        if (reader.imageFormat == ImageFormat.JPEG) frames.poll()?.let(::Picture) else reflector(Real::class.java, reader).acquireNextImage()

    @Implementation
    protected fun acquireLatestImage(): Image? =
        if (reader.imageFormat == ImageFormat.JPEG) generateSequence { frames.poll() }.lastOrNull()?.let(::Picture)
        else reflector(Real::class.java, reader).acquireLatestImage()

    private inner class Picture(private val timestamp: Long) : Image() {
        private val plane = object : Plane() {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(CameraStub.picture)
        }
        override fun getFormat() = ImageFormat.JPEG
        override fun getWidth() = reader.width
        override fun getHeight() = reader.height
        override fun getTimestamp() = timestamp
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes(): Array<Plane> = arrayOf(plane)
        override fun close() {}
    }

    @ForType(ImageReader::class)
    private interface Real {
        @Direct fun acquireNextImage(): Image?
        @Direct fun acquireLatestImage(): Image?
    }

    companion object {
        private val readers: MutableMap<Surface, WeakReference<ImageReader>> = Collections.synchronizedMap(WeakHashMap())

        /** A frame the camera wrote to [surface]: a JPEG reader's listener hears of it, as from its native queue. */
        fun expose(surface: Surface, timestamp: Long) {
            val reader = readers[surface]?.get() ?: return
            Shadow.extract<JpegReaderStandIn>(reader).frames += timestamp
            ReflectionHelpers.callStaticMethod<Unit>(ImageReader::class.java, "postEventFromNative",
                ReflectionHelpers.ClassParameter.from(Any::class.java, WeakReference(reader)))
        }
    }
}

/**
 * A SurfaceView whose surface is there at once and takes the size asked of it, and goes when the view leaves its
 * window, as the viewfinder's does on a device.
 */
@Implements(SurfaceView::class)
class ViewfinderStandIn : ShadowSurfaceView() {
    @RealObject private lateinit var view: SurfaceView
    private val holder = object : FakeSurfaceHolder() {
        var reader: ImageReader? = null

        override fun getSurface(): Surface? = reader?.surface

        override fun setFixedSize(width: Int, height: Int) {
            if (reader?.let { it.width == width && it.height == height } != true) {
                reader?.close()
                reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
            }
            callbacks.toList().forEach { it.surfaceCreated(this); it.surfaceChanged(this, PixelFormat.RGBA_8888, width, height) }
        }
    }

    @Implementation
    override fun getHolder(): SurfaceHolder = holder

    @Implementation
    protected fun onDetachedFromWindow() {
        holder.reader?.let { reader ->
            holder.callbacks.toList().forEach { it.surfaceDestroyed(holder) }
            reader.close()
            holder.reader = null
        }
        reflector(Real::class.java, view).onDetachedFromWindow()
    }

    @ForType(SurfaceView::class)
    private interface Real {
        @Direct fun onDetachedFromWindow()
    }
}
