/*
 * Stand-in: the OCR card detector library ocr_detector (JNI, the natives of 028's Image,
 * ImageProc, ImageUtils and OcrDetectorImpl), which is not in the tree. Images are plain 8-bit
 * pixel buffers; the detector finds a card when each side of the scan rectangle holds a straight
 * light/dark edge, as the border of a card laid in the guide does.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int width;
    int height;
    int channels;
    unsigned char *data;
} image_t;

/* Channels as ImageType encodes them: (channels - 1) above the 3 depth bits. */
#define CHANNELS_OF(type) ((((type) >> 3) & 511) + 1)

/* Smallest mean step across a side's edge, in grey levels, that counts as a card border. */
#define EDGE_THRESHOLD 24
/* The border is looked for in this part (1/n) of the rectangle next to each side. */
#define BAND_DIVISOR 5

static image_t *image_new(int width, int height, int channels) {
    image_t *image = calloc(1, sizeof(image_t));
    if (image == NULL) {
        return NULL;
    }
    image->width = width > 0 ? width : 0;
    image->height = height > 0 ? height : 0;
    image->channels = channels;
    if (image->width * image->height > 0) {
        image->data = calloc((size_t) image->width * image->height * channels, 1);
    }
    return image;
}

static void image_set(image_t *image, int width, int height, int channels, unsigned char *data) {
    free(image->data);
    image->width = width;
    image->height = height;
    image->channels = channels;
    image->data = data;
}

static size_t image_size(const image_t *image) {
    return (size_t) image->width * image->height * image->channels;
}

static int grey(const image_t *image, int x, int y) {
    const unsigned char *p = image->data + ((size_t) y * image->width + x) * image->channels;
    if (image->channels < 3) {
        return p[0];
    }
    return (p[0] * 299 + p[1] * 587 + p[2] * 114) / 1000;
}

static jlong to_handle(image_t *image) {
    return (jlong) (intptr_t) image;
}

static image_t *from_handle(jlong handle) {
    return (image_t *) (intptr_t) handle;
}

JNIEXPORT jlong JNICALL Java_com_cynovio_android_ocr_detector_Image_nativeImage0(JNIEnv *env, jclass cls) {
    return to_handle(image_new(0, 0, 4));
}

JNIEXPORT jlong JNICALL Java_com_cynovio_android_ocr_detector_Image_nativeImage1(
        JNIEnv *env, jclass cls, jint width, jint height, jint type) {
    return to_handle(image_new(width, height, CHANNELS_OF(type)));
}

JNIEXPORT jlong JNICALL Java_com_cynovio_android_ocr_detector_Image_nativeImage2(
        JNIEnv *env, jclass cls, jint width, jint height, jint type, jobject buffer) {
    image_t *image = image_new(width, height, CHANNELS_OF(type));
    size_t size = image_size(image);
    void *address = (*env)->GetDirectBufferAddress(env, buffer);
    if (address != NULL) {
        jlong capacity = (*env)->GetDirectBufferCapacity(env, buffer);
        memcpy(image->data, address, (size_t) capacity < size ? (size_t) capacity : size);
    } else {
        /* A heap buffer: its backing array. */
        jclass bufferClass = (*env)->GetObjectClass(env, buffer);
        jmethodID arrayMethod = (*env)->GetMethodID(env, bufferClass, "array", "()[B");
        jmethodID offsetMethod = (*env)->GetMethodID(env, bufferClass, "arrayOffset", "()I");
        jbyteArray array = (jbyteArray) (*env)->CallObjectMethod(env, buffer, arrayMethod);
        jint offset = (*env)->CallIntMethod(env, buffer, offsetMethod);
        jsize length = (*env)->GetArrayLength(env, array) - offset;
        (*env)->GetByteArrayRegion(env, array, offset, (size_t) length < size ? length : (jsize) size,
                                   (jbyte *) image->data);
    }
    return to_handle(image);
}

JNIEXPORT jlong JNICALL Java_com_cynovio_android_ocr_detector_Image_nativeImage3(
        JNIEnv *env, jclass cls, jlong source, jint left, jint top, jint width, jint height) {
    image_t *src = from_handle(source);
    /* The region is clipped to the source image. */
    if (left < 0) { width += left; left = 0; }
    if (top < 0) { height += top; top = 0; }
    if (left + width > src->width) width = src->width - left;
    if (top + height > src->height) height = src->height - top;
    image_t *image = image_new(width, height, src->channels);
    size_t row = (size_t) image->width * src->channels;
    for (int y = 0; y < image->height; y++) {
        memcpy(image->data + y * row,
               src->data + ((size_t) (top + y) * src->width + left) * src->channels, row);
    }
    return to_handle(image);
}

JNIEXPORT void JNICALL Java_com_cynovio_android_ocr_detector_Image_nativeDelete(JNIEnv *env, jclass cls, jlong handle) {
    image_t *image = from_handle(handle);
    if (image != NULL) {
        free(image->data);
        free(image);
    }
}

JNIEXPORT jint JNICALL Java_com_cynovio_android_ocr_detector_Image_nativeGetWidth(JNIEnv *env, jclass cls, jlong handle) {
    return from_handle(handle)->width;
}

JNIEXPORT jint JNICALL Java_com_cynovio_android_ocr_detector_Image_nativeGetHeight(JNIEnv *env, jclass cls, jlong handle) {
    return from_handle(handle)->height;
}

JNIEXPORT void JNICALL Java_com_cynovio_android_ocr_detector_Image_nativePut(
        JNIEnv *env, jclass cls, jlong handle, jbyteArray buffer, jint length) {
    image_t *image = from_handle(handle);
    size_t size = image_size(image);
    (*env)->GetByteArrayRegion(env, buffer, 0, (size_t) length < size ? length : (jsize) size, (jbyte *) image->data);
}

/* 0: 90 degrees clockwise, 1: 180 degrees, 2: 90 degrees counterclockwise (ImageProc). */
JNIEXPORT void JNICALL Java_com_cynovio_android_ocr_detector_ImageProc_nativeRotate(
        JNIEnv *env, jclass cls, jlong source, jlong destination, jint code) {
    image_t *src = from_handle(source);
    image_t *dst = from_handle(destination);
    int w = src->width, h = src->height, c = src->channels;
    int outW = code == 1 ? w : h;
    int outH = code == 1 ? h : w;
    unsigned char *out = malloc((size_t) w * h * c + 1);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int nx, ny;
            if (code == 0) { nx = h - 1 - y; ny = x; }
            else if (code == 1) { nx = w - 1 - x; ny = h - 1 - y; }
            else { nx = y; ny = w - 1 - x; }
            memcpy(out + ((size_t) ny * outW + nx) * c, src->data + ((size_t) y * w + x) * c, c);
        }
    }
    image_set(dst, outW, outH, c, out);
}

/* Bitmaps are read and written through Bitmap.getPixels/setPixels (ARGB ints). */
JNIEXPORT void JNICALL Java_com_cynovio_android_ocr_detector_ImageUtils_nativeBitmapToImage(
        JNIEnv *env, jclass cls, jobject bitmap, jlong handle) {
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V"),
                           pixels, 0, w, 0, 0, w, h);
    jint *argb = (*env)->GetIntArrayElements(env, pixels, NULL);
    unsigned char *data = malloc((size_t) w * h * 4 + 1);
    for (jint i = 0; i < w * h; i++) {
        data[i * 4] = (argb[i] >> 16) & 0xff;
        data[i * 4 + 1] = (argb[i] >> 8) & 0xff;
        data[i * 4 + 2] = argb[i] & 0xff;
        data[i * 4 + 3] = (argb[i] >> 24) & 0xff;
    }
    (*env)->ReleaseIntArrayElements(env, pixels, argb, JNI_ABORT);
    image_set(from_handle(handle), w, h, 4, data);
}

JNIEXPORT void JNICALL Java_com_cynovio_android_ocr_detector_ImageUtils_nativeImageToBitmap(
        JNIEnv *env, jclass cls, jlong handle, jobject bitmap) {
    image_t *image = from_handle(handle);
    jint w = image->width, h = image->height;
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    jint *argb = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (jint i = 0; i < w * h; i++) {
        const unsigned char *p = image->data + (size_t) i * image->channels;
        int r = p[0], g = image->channels >= 3 ? p[1] : r, b = image->channels >= 3 ? p[2] : r;
        argb[i] = (jint) (0xff000000u | ((unsigned) r << 16) | ((unsigned) g << 8) | (unsigned) b);
    }
    (*env)->ReleaseIntArrayElements(env, pixels, argb, 0);
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V"),
                           pixels, 0, w, 0, 0, w, h);
}

/*
 * The strongest straight edge in the band next to one side: the row (or column) whose mean signed
 * grey step across it, taken over the middle of that side, is largest in size. A uniform or noisy
 * area gives a mean near 0. Stores the row or column found in *where.
 */
static int side_edge(const image_t *image, int vertical, int from_end, int *where) {
    int length = vertical ? image->height : image->width;   /* along the side */
    int depth = vertical ? image->width : image->height;    /* across the side */
    int band = depth / BAND_DIVISOR;
    int best = 0;
    *where = -1;
    for (int i = 1; i <= band; i++) {
        int line = from_end ? depth - 1 - i : i;
        int before = from_end ? line + 1 : line - 1;
        long sum = 0;
        int count = 0;
        for (int j = length / 10; j < length - length / 10; j++) {
            int a = vertical ? grey(image, line, j) : grey(image, j, line);
            int b = vertical ? grey(image, before, j) : grey(image, j, before);
            sum += a - b;
            count++;
        }
        int step = count > 0 ? abs((int) (sum / count)) : 0;
        if (step > best) {
            best = step;
            *where = line;
        }
    }
    return best;
}

static int detect(const image_t *image, image_t *debug) {
    if (image->width < 2 * BAND_DIVISOR || image->height < 2 * BAND_DIVISOR || image->data == NULL) {
        return 0;
    }
    int lines[4];
    int found = 1;
    for (int side = 0; side < 4; side++) {
        /* top, bottom, left, right */
        if (side_edge(image, side >= 2, side % 2, &lines[side]) < EDGE_THRESHOLD) {
            found = 0;
        }
    }
    if (debug != NULL) {
        /* The scanned area with the edges found drawn in red. */
        unsigned char *data = malloc(image_size(image) + 1);
        memcpy(data, image->data, image_size(image));
        image_set(debug, image->width, image->height, image->channels, data);
        for (int side = 0; side < 4 && image->channels >= 3; side++) {
            if (lines[side] < 0) continue;
            int vertical = side >= 2;
            int length = vertical ? image->height : image->width;
            for (int j = 0; j < length; j++) {
                int x = vertical ? lines[side] : j, y = vertical ? j : lines[side];
                unsigned char *p = debug->data + ((size_t) y * debug->width + x) * debug->channels;
                p[0] = 255; p[1] = 0; p[2] = 0;
            }
        }
    }
    return found;
}

JNIEXPORT jboolean JNICALL Java_com_cynovio_android_ocr_detector_OcrDetectorImpl_nativeDetect0(
        JNIEnv *env, jclass cls, jlong source) {
    return detect(from_handle(source), NULL) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_cynovio_android_ocr_detector_OcrDetectorImpl_nativeDetect1(
        JNIEnv *env, jclass cls, jlong source, jlong destination) {
    return detect(from_handle(source), from_handle(destination)) ? JNI_TRUE : JNI_FALSE;
}
