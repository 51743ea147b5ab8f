/*
 * Stand-in for libimageengine, the native image library that NativeImage loads; the real one cannot
 * be had. Pictures are read with libjpeg or a plain BMP reader into 8-bit gray. An engine holds one
 * picture, whose pixels sit in a table behind a small handle that libocrengine and libcamdict read
 * too (imageengine.h). scale writes a resized colour JPEG.
 */
#include <jni.h>
#include <pthread.h>
#include <setjmp.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>
#include "imageengine.h"

#define JPEG_QUALITY 90

typedef struct {
    unsigned char *pixels;
    int width, height, used;
} Slot;

typedef struct {
    int handle, width, height, components;
} Engine;

typedef struct {
    unsigned char *pixels;
    int width, height, components;
} Picture;

static Slot *slots = NULL;
static int slot_count = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

int ie_register(unsigned char *pixels, int width, int height)
{
    int i;
    pthread_mutex_lock(&lock);
    for (i = 0; i < slot_count && slots[i].used; i++)
        ;
    if (i == slot_count) {
        Slot *grown = realloc(slots, (slot_count + 16) * sizeof(Slot));
        if (grown == NULL) {
            pthread_mutex_unlock(&lock);
            return 0;
        }
        memset(grown + slot_count, 0, 16 * sizeof(Slot));
        slots = grown;
        slot_count += 16;
    }
    slots[i].pixels = pixels;
    slots[i].width = width;
    slots[i].height = height;
    slots[i].used = 1;
    pthread_mutex_unlock(&lock);
    return i + 1;
}

void ie_replace(int handle, unsigned char *pixels, int width, int height)
{
    pthread_mutex_lock(&lock);
    free(slots[handle - 1].pixels);
    slots[handle - 1].pixels = pixels;
    slots[handle - 1].width = width;
    slots[handle - 1].height = height;
    pthread_mutex_unlock(&lock);
}

void ie_release(int handle)
{
    pthread_mutex_lock(&lock);
    if (handle > 0 && handle <= slot_count) {
        free(slots[handle - 1].pixels);
        memset(&slots[handle - 1], 0, sizeof(Slot));
    }
    pthread_mutex_unlock(&lock);
}

const unsigned char *ie_pixels(long handle, int *width, int *height)
{
    const unsigned char *pixels = NULL;
    pthread_mutex_lock(&lock);
    if (handle > 0 && handle <= slot_count && slots[handle - 1].used) {
        pixels = slots[handle - 1].pixels;
        *width = slots[handle - 1].width;
        *height = slots[handle - 1].height;
    }
    pthread_mutex_unlock(&lock);
    return pixels;
}

double ie_sharpness(const unsigned char *pixels, int stride, int x, int y, int width, int height)
{
    double sum = 0, squares = 0;
    long count = 0;
    for (int row = y + 1; row < y + height - 1; row++) {
        for (int col = x + 1; col < x + width - 1; col++) {
            const unsigned char *p = pixels + (long)row * stride + col;
            int laplacian = p[-stride] + p[stride] + p[-1] + p[1] - 4 * p[0];
            sum += laplacian;
            squares += (double)laplacian * laplacian;
            count++;
        }
    }
    if (count == 0)
        return 0;
    return squares / count - (sum / count) * (sum / count);
}

struct jpeg_error {
    struct jpeg_error_mgr manager;
    jmp_buf jump;
};

static void on_jpeg_error(j_common_ptr info)
{
    longjmp(((struct jpeg_error *)info->err)->jump, 1);
}

/* components 0 reads only the size; 1 or 3 also decodes the pixels into gray or RGB. */
static int read_jpeg(FILE *file, int components, Picture *picture)
{
    struct jpeg_decompress_struct info;
    struct jpeg_error error;
    unsigned char *volatile pixels = NULL;

    info.err = jpeg_std_error(&error.manager);
    error.manager.error_exit = on_jpeg_error;
    if (setjmp(error.jump)) {
        jpeg_destroy_decompress(&info);
        free(pixels);
        return 0;
    }
    jpeg_create_decompress(&info);
    jpeg_stdio_src(&info, file);
    jpeg_read_header(&info, TRUE);
    picture->width = info.image_width;
    picture->height = info.image_height;
    picture->components = info.num_components == 1 ? 1 : 3;
    if (components) {
        info.out_color_space = components == 1 ? JCS_GRAYSCALE : JCS_RGB;
        jpeg_start_decompress(&info);
        pixels = malloc((size_t)picture->width * picture->height * components);
        while (info.output_scanline < info.output_height) {
            JSAMPROW row = pixels + (size_t)info.output_scanline * picture->width * components;
            jpeg_read_scanlines(&info, &row, 1);
        }
        jpeg_finish_decompress(&info);
        picture->pixels = pixels;
        picture->components = components;
    }
    jpeg_destroy_decompress(&info);
    return 1;
}

static unsigned int little_endian(const unsigned char *bytes, int count)
{
    unsigned int value = 0;
    while (count-- > 0)
        value = (value << 8) | bytes[count];
    return value;
}

/* Uncompressed BMP of 8 (palette), 24 or 32 bits, bottom-up or top-down. */
static int read_bmp(FILE *file, int components, Picture *picture)
{
    unsigned char head[54], palette[1024], *row;
    if (fread(head, 1, sizeof head, file) != sizeof head)
        return 0;
    int width = (int)little_endian(head + 18, 4), height = (int)little_endian(head + 22, 4);
    int bits = little_endian(head + 28, 2), top_down = height < 0;
    if (top_down)
        height = -height;
    if (width <= 0 || height <= 0 || little_endian(head + 30, 4) != 0 || (bits != 8 && bits != 24 && bits != 32))
        return 0;
    picture->width = width;
    picture->height = height;
    picture->components = bits == 8 ? 1 : 3;
    if (!components)
        return 1;

    if (bits == 8) {
        fseek(file, 14 + little_endian(head + 14, 4), SEEK_SET);
        if (fread(palette, 1, sizeof palette, file) == 0)
            return 0;
    }
    long stride = ((long)width * bits + 31) / 32 * 4;
    row = malloc(stride);
    picture->pixels = malloc((size_t)width * height * components);
    fseek(file, little_endian(head + 10, 4), SEEK_SET);
    for (int y = 0; y < height; y++) {
        if (fread(row, 1, stride, file) != (size_t)stride) {
            free(row);
            free(picture->pixels);
            picture->pixels = NULL;
            return 0;
        }
        unsigned char *out = picture->pixels + (size_t)(top_down ? y : height - 1 - y) * width * components;
        for (int x = 0; x < width; x++) {
            const unsigned char *bgr = bits == 8 ? palette + 4 * row[x] : row + x * (bits / 8);
            if (components == 1) {
                out[x] = (bgr[2] * 299 + bgr[1] * 587 + bgr[0] * 114) / 1000;
            } else {
                out[3 * x] = bgr[2];
                out[3 * x + 1] = bgr[1];
                out[3 * x + 2] = bgr[0];
            }
        }
    }
    free(row);
    picture->components = components;
    return 1;
}

static int read_picture(const char *path, int components, Picture *picture)
{
    unsigned char magic[2];
    int ok = 0;
    FILE *file = fopen(path, "rb");
    memset(picture, 0, sizeof *picture);
    if (file == NULL)
        return 0;
    if (fread(magic, 1, 2, file) == 2) {
        rewind(file);
        if (magic[0] == 0xFF && magic[1] == 0xD8)
            ok = read_jpeg(file, components, picture);
        else if (magic[0] == 'B' && magic[1] == 'M')
            ok = read_bmp(file, components, picture);
    }
    fclose(file);
    return ok;
}

static int write_jpeg(const char *path, const unsigned char *pixels, int width, int height)
{
    struct jpeg_compress_struct info;
    struct jpeg_error error;
    FILE *file = fopen(path, "wb");
    if (file == NULL)
        return 0;
    info.err = jpeg_std_error(&error.manager);
    error.manager.error_exit = on_jpeg_error;
    if (setjmp(error.jump)) {
        jpeg_destroy_compress(&info);
        fclose(file);
        return 0;
    }
    jpeg_create_compress(&info);
    jpeg_stdio_dest(&info, file);
    info.image_width = width;
    info.image_height = height;
    info.input_components = 3;
    info.in_color_space = JCS_RGB;
    jpeg_set_defaults(&info);
    jpeg_set_quality(&info, JPEG_QUALITY, TRUE);
    jpeg_start_compress(&info, TRUE);
    while (info.next_scanline < info.image_height) {
        JSAMPROW row = (JSAMPROW)pixels + (size_t)info.next_scanline * width * 3;
        jpeg_write_scanlines(&info, &row, 1);
    }
    jpeg_finish_compress(&info);
    jpeg_destroy_compress(&info);
    fclose(file);
    return 1;
}

/* Bilinear resampling of an RGB picture. */
static unsigned char *resize(const Picture *source, int width, int height)
{
    unsigned char *pixels = malloc((size_t)width * height * 3);
    for (int y = 0; y < height; y++) {
        float sy = (y + 0.5f) * source->height / height - 0.5f;
        int y0 = sy < 0 ? 0 : (int)sy, y1 = y0 + 1 < source->height ? y0 + 1 : y0;
        float fy = sy - y0 < 0 ? 0 : sy - y0;
        for (int x = 0; x < width; x++) {
            float sx = (x + 0.5f) * source->width / width - 0.5f;
            int x0 = sx < 0 ? 0 : (int)sx, x1 = x0 + 1 < source->width ? x0 + 1 : x0;
            float fx = sx - x0 < 0 ? 0 : sx - x0;
            for (int c = 0; c < 3; c++) {
                const unsigned char *p = source->pixels;
                int w = source->width;
                float top = p[(y0 * w + x0) * 3 + c] * (1 - fx) + p[(y0 * w + x1) * 3 + c] * fx;
                float bottom = p[(y1 * w + x0) * 3 + c] * (1 - fx) + p[(y1 * w + x1) * 3 + c] * fx;
                pixels[((size_t)y * width + x) * 3 + c] = (unsigned char)(top * (1 - fy) + bottom * fy + 0.5f);
            }
        }
    }
    return pixels;
}

char *ie_bytes(JNIEnv *env, jbyteArray bytes)
{
    jsize length = (*env)->GetArrayLength(env, bytes);
    char *path = calloc(length + 1, 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, length, (jbyte *)path);
    return path;
}

#define ENGINE(p) ((Engine *)(intptr_t)(p))

JNIEXPORT jlong JNICALL Java_mellerel_net_moto_NativeImage_createEngine(JNIEnv *env, jobject self)
{
    return (jlong)(intptr_t)calloc(1, sizeof(Engine));
}

JNIEXPORT jint JNICALL Java_mellerel_net_moto_NativeImage_freeImage(JNIEnv *env, jobject self, jlong image)
{
    Engine *engine = ENGINE(image);
    if (engine->handle)
        ie_release(engine->handle);
    memset(engine, 0, sizeof *engine);
    return 1;
}

JNIEXPORT jint JNICALL Java_mellerel_net_moto_NativeImage_closeEngine(JNIEnv *env, jobject self, jlong engine)
{
    Java_mellerel_net_moto_NativeImage_freeImage(env, self, engine);
    free(ENGINE(engine));
    return 1;
}

JNIEXPORT jint JNICALL Java_mellerel_net_moto_NativeImage_loadImage(JNIEnv *env, jobject self, jlong image, jbyteArray path)
{
    Engine *engine = ENGINE(image);
    Picture picture;
    char *file = ie_bytes(env, path);
    int ok = read_picture(file, 1, &picture);
    free(file);
    if (!ok)
        return 0;
    if (engine->handle)
        ie_replace(engine->handle, picture.pixels, picture.width, picture.height);
    else
        engine->handle = ie_register(picture.pixels, picture.width, picture.height);
    engine->width = picture.width;
    engine->height = picture.height;
    engine->components = 1;
    return engine->handle != 0;
}

JNIEXPORT jint JNICALL Java_mellerel_net_moto_NativeImage_getProperty(JNIEnv *env, jobject self, jlong image, jbyteArray path)
{
    Engine *engine = ENGINE(image);
    Picture picture;
    char *file = ie_bytes(env, path);
    int ok = read_picture(file, 0, &picture);
    free(file);
    if (ok) {
        engine->width = picture.width;
        engine->height = picture.height;
        engine->components = picture.components;
    }
    return ok;
}

JNIEXPORT jint JNICALL Java_mellerel_net_moto_NativeImage_getImageWidth(JNIEnv *env, jobject self, jlong image)
{
    return ENGINE(image)->width;
}

JNIEXPORT jint JNICALL Java_mellerel_net_moto_NativeImage_getImageHeight(JNIEnv *env, jobject self, jlong image)
{
    return ENGINE(image)->height;
}

JNIEXPORT jint JNICALL Java_mellerel_net_moto_NativeImage_getImageComponent(JNIEnv *env, jobject self, jlong image)
{
    return ENGINE(image)->components;
}

JNIEXPORT jlong JNICALL Java_mellerel_net_moto_NativeImage_getImageDataEx(JNIEnv *env, jobject self, jlong image)
{
    return ENGINE(image)->handle;
}

JNIEXPORT jint JNICALL Java_mellerel_net_moto_NativeImage_scale(JNIEnv *env, jobject self, jbyteArray data,
                                                                jbyteArray result, jint width, jint height)
{
    Picture picture;
    char *source = ie_bytes(env, data), *target = ie_bytes(env, result);
    int ok = width > 0 && height > 0 && read_picture(source, 3, &picture);
    if (ok) {
        unsigned char *pixels = resize(&picture, width, height);
        ok = write_jpeg(target, pixels, width, height);
        free(pixels);
        free(picture.pixels);
    }
    free(source);
    free(target);
    return ok;
}
