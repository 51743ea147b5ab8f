/*
 * Shared by the native stand-ins: libimageengine keeps the pixels of every loaded picture in a
 * table, and hands out small handles to them (they survive an (int) cast in the Java code).
 * libocrengine and libcamdict link against libimageengine and resolve the handles here.
 */
#ifndef IMAGEENGINE_H
#define IMAGEENGINE_H

#include <jni.h>

/* Below this variance of the Laplacian a picture counts as blurred. */
#define IE_BLUR_THRESHOLD 100.0

/* Takes over a buffer of 8-bit gray pixels, rows without padding; returns its handle, 0 on failure. */
int ie_register(unsigned char *pixels, int width, int height);
/* Puts new pixels behind a handle, freeing the old ones. */
void ie_replace(int handle, unsigned char *pixels, int width, int height);
/* Frees the pixels behind a handle and the handle. */
void ie_release(int handle);
/* The pixels behind a handle and their size; NULL for an unknown handle. */
const unsigned char *ie_pixels(long handle, int *width, int *height);
/* Variance of the Laplacian over a region of a gray picture: low values mean it is blurred. */
double ie_sharpness(const unsigned char *pixels, int stride, int x, int y, int width, int height);

/* The Java side passes paths and text as NUL-terminated bytes: a C copy of them, to free. */
char *ie_bytes(JNIEnv *env, jbyteArray bytes);

#endif
