/*
 * Stand-in for libocrengine, the native OCR library that NativeOcr loads; the real one cannot be
 * had. Recognition goes to Tesseract's C API with Debian's eng and chi_sim data (lan 2 is
 * simplified Chinese, any other English). A field holds the text of a region with the boxes of its
 * words; text leaves as GBK. Images are copies of regions of the pictures behind libimageengine's
 * handles. A field's kind is told from its own text (an e-mail address, a web address, a number on
 * a line marked as fax, a telephone number); its pinyin is the first kMandarin reading of each
 * Chinese character in the Unihan data that Debian's unicode-data ships, read with libbz2 once, on
 * first use.
 */
#define _GNU_SOURCE
#include <bzlib.h>
#include <ctype.h>
#include <jni.h>
#include <stdio.h>
#include <iconv.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <tesseract/capi.h>
#include "imageengine.h"

typedef struct {
    char text[64];
    int left, top, right, bottom;
} Word;

typedef struct Field {
    char *text; /* UTF-8 */
    Word *words;
    int word_count;
    struct Field *next;
} Field;

typedef struct {
    unsigned char *pixels;
    int width, height;
} Image;

typedef struct {
    TessBaseAPI *api;
    int multi_line, rotate, small_image, remove_underline, progress, cancelled;
    JNIEnv *env;
} Engine;

#define ENGINE(p) ((Engine *)(intptr_t)(p))
#define IMAGE(p) ((Image *)(intptr_t)(p))
#define FIELD(p) ((Field *)(intptr_t)(p))

/* Converts a NUL-terminated string into out (at most size bytes, NUL included); returns its length. */
static int convert(const char *from, const char *to, const char *text, char *out, size_t size)
{
    iconv_t cd = iconv_open(to, from);
    char *in = (char *)text, *dst = out;
    size_t left = strlen(text), room = size - 1;
    if (cd == (iconv_t)-1 || size == 0)
        return 0;
    iconv(cd, &in, &left, &dst, &room);
    iconv_close(cd);
    *dst = 0;
    return (int)(dst - out);
}

/* Puts text into buffer as GBK, at most size bytes with its NUL; returns its length. */
static int put_gbk(JNIEnv *env, jbyteArray buffer, jint size, const char *text)
{
    jsize room = (*env)->GetArrayLength(env, buffer);
    char *out = calloc(room + 1, 1);
    int length = room ? convert("UTF-8", "GBK//TRANSLIT", text, out, size < room ? size : room) : 0;
    (*env)->SetByteArrayRegion(env, buffer, 0, room, (jbyte *)out);
    free(out);
    return length;
}

static jint start(JNIEnv *env, jlongArray engine_out, int lan)
{
    Engine *engine = calloc(1, sizeof(Engine));
    engine->api = TessBaseAPICreate();
    if (TessBaseAPIInit3(engine->api, NULL, lan == 2 ? "chi_sim" : "eng") != 0) {
        TessBaseAPIDelete(engine->api);
        free(engine);
        return 0;
    }
    TessBaseAPISetVariable(engine->api, "debug_file", "/dev/null");
    jlong handle = (jlong)(intptr_t)engine;
    (*env)->SetLongArrayRegion(env, engine_out, 0, 1, &handle);
    return 1;
}

static jint close_engine(JNIEnv *env, jlongArray engine_ref)
{
    jlong handle = 0;
    (*env)->GetLongArrayRegion(env, engine_ref, 0, 1, &handle);
    if (handle) {
        TessBaseAPIEnd(ENGINE(handle)->api);
        TessBaseAPIDelete(ENGINE(handle)->api);
        free(ENGINE(handle));
        handle = 0;
        (*env)->SetLongArrayRegion(env, engine_ref, 0, 1, &handle);
    }
    return 1;
}

static void free_fields(Field *field)
{
    while (field) {
        Field *next = field->next;
        free(field->text);
        free(field->words);
        free(field);
        field = next;
    }
}

/* Reports progress to NativeOcr.Progress; returns what it answers, 0 to cancel. */
static int report(JNIEnv *env, int progress)
{
    jclass ocr = (*env)->FindClass(env, "mellerel/net/moto/NativeOcr");
    jint answer = (*env)->CallStaticIntMethod(env, ocr, (*env)->GetStaticMethodID(env, ocr, "Progress", "(II)I"), progress, 0);
    (*env)->DeleteLocalRef(env, ocr);
    return answer;
}

static bool on_progress(ETEXT_DESC *monitor, int left, int right, int top, int bottom)
{
    Engine *engine = TessMonitorGetCancelThis(monitor);
    if (report(engine->env, TessMonitorGetProgress(monitor)) == 0)
        engine->cancelled = 1;
    return true;
}

static bool on_cancel(void *engine, int words)
{
    return ((Engine *)engine)->cancelled;
}

/* A dark horizontal run longer than a third of the width is an underline or a rule: made white. */
static void erase_underlines(unsigned char *pixels, int width, int height)
{
    for (int y = 0; y < height; y++) {
        unsigned char *row = pixels + (long)y * width;
        for (int x = 0, run = 0; x <= width; x++) {
            if (x < width && row[x] < 96) {
                run++;
            } else {
                if (run > width / 3)
                    memset(row + x - run, 255, run);
                run = 0;
            }
        }
    }
}

/*
 * Recognises an image into one field, or one field per text line. Returns 1, 3 when the progress
 * callback cancelled, 0 on failure.
 */
static int recognize(JNIEnv *env, Engine *engine, Image *image, TessPageSegMode mode, int per_line, Field **fields)
{
    Field head = {0}, *field = &head;
    unsigned char *pixels = malloc((size_t)image->width * image->height);
    int result = 1;

    memcpy(pixels, image->pixels, (size_t)image->width * image->height);
    if (engine->remove_underline)
        erase_underlines(pixels, image->width, image->height);
    TessBaseAPISetPageSegMode(engine->api, mode);
    TessBaseAPISetImage(engine->api, pixels, image->width, image->height, 1, image->width);
    TessBaseAPISetSourceResolution(engine->api, engine->small_image ? 150 : 300);

    ETEXT_DESC *monitor = NULL;
    engine->cancelled = 0;
    if (engine->progress) {
        engine->env = env;
        monitor = TessMonitorCreate();
        TessMonitorSetCancelThis(monitor, engine);
        TessMonitorSetCancelFunc(monitor, on_cancel);
        TessMonitorSetProgressFunc(monitor, on_progress);
    }
    if (TessBaseAPIRecognize(engine->api, monitor) != 0)
        result = engine->cancelled ? 3 : 0;
    else if (engine->cancelled)
        result = 3;
    if (monitor)
        TessMonitorDelete(monitor);

    TessResultIterator *words = result == 1 ? TessBaseAPIGetIterator(engine->api) : NULL;
    TessPageIterator *page = words ? TessResultIteratorGetPageIterator(words) : NULL;
    if (page && !TessPageIteratorIsAtBeginningOf(page, RIL_WORD))
        TessPageIteratorNext(page, RIL_WORD);
    while (page) {
        char *text = TessResultIteratorGetUTF8Text(words, RIL_WORD);
        if (text && *text) {
            int line_start = TessPageIteratorIsAtBeginningOf(page, RIL_TEXTLINE);
            if (field == &head || (line_start && per_line)) {
                field->next = calloc(1, sizeof(Field));
                field = field->next;
                field->text = calloc(1, 1);
            }
            size_t length = strlen(field->text);
            field->text = realloc(field->text, length + strlen(text) + 2);
            /* Words are parted by a space, lines by a new line; Chinese characters join up. */
            if (length > 0 && (line_start || !((unsigned char)field->text[length - 1] >= 0x80 && (unsigned char)text[0] >= 0x80)))
                field->text[length++] = line_start ? '\n' : ' ';
            strcpy(field->text + length, text);

            field->words = realloc(field->words, (field->word_count + 1) * sizeof(Word));
            Word *word = &field->words[field->word_count++];
            strncpy(word->text, text, sizeof word->text - 1);
            word->text[sizeof word->text - 1] = 0;
            TessPageIteratorBoundingBox(page, RIL_WORD, &word->left, &word->top, &word->right, &word->bottom);
        }
        TessDeleteText(text);
        if (!TessPageIteratorNext(page, RIL_WORD))
            break;
    }
    if (words)
        TessResultIteratorDelete(words);
    TessBaseAPIClear(engine->api);
    free(pixels);

    if (result == 1 && engine->progress && report(env, 100) == 0)
        result = 3;
    if (result != 1) {
        free_fields(head.next);
        head.next = NULL;
    }
    *fields = head.next;
    return result;
}

static void set_long(JNIEnv *env, jlongArray array, jlong value)
{
    (*env)->SetLongArrayRegion(env, array, 0, 1, &value);
}

static Image *copy_region(long data, int x, int y, int width, int height)
{
    int picture_width, picture_height;
    const unsigned char *pixels = ie_pixels(data, &picture_width, &picture_height);
    if (pixels == NULL)
        return NULL;
    if (x < 0) { width += x; x = 0; }
    if (y < 0) { height += y; y = 0; }
    if (x + width > picture_width) width = picture_width - x;
    if (y + height > picture_height) height = picture_height - y;
    if (width <= 0 || height <= 0)
        return NULL;
    Image *image = malloc(sizeof(Image));
    image->width = width;
    image->height = height;
    image->pixels = malloc((size_t)width * height);
    for (int row = 0; row < height; row++)
        memcpy(image->pixels + (size_t)row * width, pixels + (size_t)(y + row) * picture_width + x, width);
    return image;
}

/* Decodes the UTF-8 character at *text and moves past it. */
static unsigned next_char(const char **text)
{
    const unsigned char *p = (const unsigned char *)*text;
    unsigned c = *p++;
    int more = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
    c &= more ? 0x3F >> more : 0xFF;
    for (; more > 0 && (*p & 0xC0) == 0x80; more--)
        c = c << 6 | (*p++ & 0x3F);
    *text = (const char *)p;
    return c;
}

static int is_chinese(unsigned c)
{
    return (c >= 0x3400 && c <= 0x9FFF) || (c >= 0xF900 && c <= 0xFAFF) || (c >= 0x20000 && c <= 0x3FFFF);
}

#define UNIHAN_READINGS "/usr/share/unicode/Unihan_Readings.txt.bz2"
#define READINGS_SIZE 0x40000
static char **readings;

/* The first kMandarin reading of each character, loaded once from the Unihan data. */
static const char *reading(unsigned c)
{
    if (readings == NULL) {
        readings = calloc(READINGS_SIZE, sizeof(char *));
        FILE *file = fopen(UNIHAN_READINGS, "rb");
        int error = BZ_OK;
        BZFILE *bz = file ? BZ2_bzReadOpen(&error, file, 0, 0, NULL, 0) : NULL;
        char buffer[65536], line[512];
        int length = 0, got;
        while (bz && error == BZ_OK && (got = BZ2_bzRead(&error, bz, buffer, sizeof buffer)) > 0) {
            for (int i = 0; i < got; i++) {
                if (buffer[i] != '\n') {
                    if (length < (int)sizeof line - 1)
                        line[length++] = buffer[i];
                    continue;
                }
                line[length] = 0;
                length = 0;
                unsigned code;
                char value[64];
                if (sscanf(line, "U+%x\tkMandarin\t%63s", &code, value) == 2 && code < READINGS_SIZE)
                    readings[code] = strdup(value);
            }
        }
        if (bz)
            BZ2_bzReadClose(&error, bz);
        if (file)
            fclose(file);
    }
    return c < READINGS_SIZE ? readings[c] : NULL;
}

/* The kinds of field, numbered as OcrEngine's BFID_* constants. */
enum { BFID_NON = 0, BFID_TEL = 14, BFID_FAX = 18, BFID_EMAIL = 20, BFID_WEB = 21 };

/* Whether a word of text (parted by spaces) is an e-mail address: name@host.domain. */
static int has_email(const char *text)
{
    for (const char *at = strchr(text, '@'); at; at = strchr(at + 1, '@')) {
        const char *end = at + 1;
        while (*end && !isspace((unsigned char)*end))
            end++;
        const char *dot = memchr(at + 1, '.', end - at - 1);
        if (at > text && !isspace((unsigned char)at[-1]) && dot && dot > at + 1 && dot < end - 1)
            return 1;
    }
    return 0;
}

/* Whether a word of text begins as a web address does: www. or http:// or https://. */
static int has_web(const char *text)
{
    for (const char *word = text; *word; word++) {
        if ((word == text || isspace((unsigned char)word[-1]))
            && (strncasecmp(word, "www.", 4) == 0 || strncasecmp(word, "http://", 7) == 0 || strncasecmp(word, "https://", 8) == 0))
            return 1;
    }
    return 0;
}

/* Whether text, past a label before its first digit, is a telephone number: 7 digits or more. */
static int is_number(const char *text)
{
    int digits = 0;
    text += strcspn(text, "0123456789+(");
    for (; *text; text++) {
        if (isdigit((unsigned char)*text))
            digits++;
        else if (!strchr(" +-()./", *text))
            return 0;
    }
    return digits >= 7;
}

#define OCR(name) Java_mellerel_net_moto_NativeOcr_##name

JNIEXPORT jint JNICALL OCR(startOCR)(JNIEnv *env, jobject self, jlongArray engine, jbyteArray sd_path,
                                     jbyteArray work_path, jint lan, jint gray)
{
    return start(env, engine, lan);
}

JNIEXPORT jint JNICALL OCR(startBCR)(JNIEnv *env, jobject self, jlongArray engine, jbyteArray dict_file,
                                     jbyteArray config, jint language)
{
    return start(env, engine, language);
}

JNIEXPORT jint JNICALL OCR(closeOCR)(JNIEnv *env, jobject self, jlongArray engine)
{
    return close_engine(env, engine);
}

JNIEXPORT jint JNICALL OCR(closeBCR)(JNIEnv *env, jobject self, jlongArray engine)
{
    return close_engine(env, engine);
}

JNIEXPORT jlong JNICALL OCR(loadImageMem)(JNIEnv *env, jobject self, jlong engine, jlong data, jint width, jint height)
{
    return (jlong)(intptr_t)copy_region(data, 0, 0, width, height);
}

JNIEXPORT jlong JNICALL OCR(loadImageMemRect)(JNIEnv *env, jobject self, jlong engine, jlong data, jint width,
                                              jint height, jint x, jint y, jint w, jint h)
{
    if (x + w > width) w = width - x;
    if (y + h > height) h = height - y;
    return (jlong)(intptr_t)copy_region(data, x, y, w, h);
}

JNIEXPORT jlong JNICALL OCR(getYData)(JNIEnv *env, jobject self, jbyteArray data, jint width, jint height)
{
    if (width <= 0 || height <= 0 || (*env)->GetArrayLength(env, data) < width * height)
        return 0;
    unsigned char *pixels = malloc((size_t)width * height);
    (*env)->GetByteArrayRegion(env, data, 0, width * height, (jbyte *)pixels);
    return ie_register(pixels, width, height);
}

JNIEXPORT jint JNICALL OCR(freeImage)(JNIEnv *env, jobject self, jlong engine, jlongArray image_ref)
{
    jlong image = 0;
    (*env)->GetLongArrayRegion(env, image_ref, 0, 1, &image);
    if (image) {
        free(IMAGE(image)->pixels);
        free(IMAGE(image));
        set_long(env, image_ref, 0);
    }
    return 1;
}

/* Type 0 checks for blur: 2 for a blurred image, 1 for a sharp one. */
JNIEXPORT jint JNICALL OCR(imageChecking)(JNIEnv *env, jobject self, jlong engine, jlong image, jint type)
{
    Image *im = IMAGE(image);
    if (im == NULL || type != 0)
        return 0;
    return ie_sharpness(im->pixels, im->width, 0, 0, im->width, im->height) < IE_BLUR_THRESHOLD ? 2 : 1;
}

/* One field of all the text of a region: a block with multi-line on, else a single line. */
static int read_region(JNIEnv *env, jlong engine, jlong image, Field **field)
{
    *field = NULL;
    if (!engine || !image)
        return 0;
    return recognize(env, ENGINE(engine), IMAGE(image), ENGINE(engine)->multi_line ? PSM_SINGLE_BLOCK : PSM_SINGLE_LINE,
                     0, field);
}

JNIEXPORT jint JNICALL OCR(doImageOCR)(JNIEnv *env, jobject self, jlong engine, jlong image, jlongArray fields)
{
    Field *field;
    int result = read_region(env, engine, image, &field);
    set_long(env, fields, (jlong)(intptr_t)field);
    return result;
}

JNIEXPORT jint JNICALL OCR(doImageBCR)(JNIEnv *env, jobject self, jlong engine, jlong image, jlongArray fields)
{
    Field *field = NULL;
    if (!engine || !image)
        return 0;
    int result = recognize(env, ENGINE(engine), IMAGE(image), ENGINE(engine)->rotate ? PSM_AUTO_OSD : PSM_AUTO, 1,
                           &field);
    set_long(env, fields, (jlong)(intptr_t)field);
    return result;
}

/* The text goes into text_out as GBK, at most size bytes with its NUL. */
JNIEXPORT jint JNICALL OCR(doLineOCR)(JNIEnv *env, jobject self, jlong engine, jlong image, jlongArray fields,
                                      jbyteArray text_out, jint size)
{
    Field *field;
    int result = read_region(env, engine, image, &field);
    if (result == 1) {
        put_gbk(env, text_out, size, field ? field->text : "");
    }
    free_fields(field);
    return result;
}

JNIEXPORT void JNICALL OCR(freeBField)(JNIEnv *env, jobject self, jlong engine, jlong field, jint size)
{
    free_fields(FIELD(field));
}

JNIEXPORT jint JNICALL OCR(getFieldText)(JNIEnv *env, jobject self, jlong field, jbyteArray buffer, jint size)
{
    if (field == 0 || (*env)->GetArrayLength(env, buffer) == 0)
        return 0;
    return put_gbk(env, buffer, size, FIELD(field)->text);
}

JNIEXPORT jint JNICALL OCR(getFieldId)(JNIEnv *env, jobject self, jlong field)
{
    if (field == 0)
        return 0;
    const char *text = FIELD(field)->text;
    if (has_email(text))
        return BFID_EMAIL;
    if (has_web(text))
        return BFID_WEB;
    if (is_number(text))
        return strcasestr(text, "fax") || strstr(text, "传真") || strstr(text, "傳真") ? BFID_FAX : BFID_TEL;
    return BFID_NON;
}

JNIEXPORT jint JNICALL OCR(hasPinYin)(JNIEnv *env, jobject self, jlong field)
{
    int chinese = 0;
    for (const char *text = field ? FIELD(field)->text : ""; *text;) {
        unsigned c = next_char(&text);
        if (is_chinese(c) && !reading(c))
            return 0;
        chinese |= is_chinese(c);
    }
    return chinese;
}

/* The readings of the field's Chinese characters, parted by spaces, as GBK in at most size bytes. */
JNIEXPORT jint JNICALL OCR(getPinYin)(JNIEnv *env, jobject self, jlong field, jbyteArray buffer, jint size)
{
    if (field == 0 || (*env)->GetArrayLength(env, buffer) == 0)
        return 0;
    size_t used = 1;
    char *pinyin = calloc(1, 1);
    for (const char *text = FIELD(field)->text; *text;) {
        const char *value = reading(next_char(&text));
        if (value) {
            pinyin = realloc(pinyin, used + strlen(value) + 1);
            if (used > 1)
                strcat(pinyin, " ");
            strcat(pinyin, value);
            used = strlen(pinyin) + 1;
        }
    }
    int length = put_gbk(env, buffer, size, pinyin);
    free(pinyin);
    return length;
}

JNIEXPORT jlong JNICALL OCR(getNextField)(JNIEnv *env, jobject self, jlong field)
{
    return field ? (jlong)(intptr_t)FIELD(field)->next : 0;
}

/*
 * point holds left, top, right, bottom of the touch (a point when equal); the word whose box holds
 * it, or else the nearest word, comes back with its box (left, top, right, bottom) and its text.
 */
JNIEXPORT jint JNICALL OCR(OcrENWordDetect)(JNIEnv *env, jobject self, jlong field, jintArray point,
                                            jintArray box, jbyteArray word_out)
{
    jint touch[4];
    Word *best = NULL;
    long best_distance = 0;
    if (field == 0)
        return 0;
    (*env)->GetIntArrayRegion(env, point, 0, 4, touch);
    for (int i = 0; i < FIELD(field)->word_count; i++) {
        Word *word = &FIELD(field)->words[i];
        long dx = touch[0] < word->left ? word->left - touch[0] : touch[0] > word->right ? touch[0] - word->right : 0;
        long dy = touch[1] < word->top ? word->top - touch[1] : touch[1] > word->bottom ? touch[1] - word->bottom : 0;
        if (best == NULL || dx * dx + dy * dy < best_distance) {
            best = word;
            best_distance = dx * dx + dy * dy;
        }
    }
    if (best == NULL)
        return 0;
    jint rect[4] = {best->left, best->top, best->right, best->bottom};
    (*env)->SetIntArrayRegion(env, box, 0, 4, rect);
    put_gbk(env, word_out, (*env)->GetArrayLength(env, word_out), best->text);
    return 1;
}

/* Turns the GBK text in buffer into Big5, in place. */
JNIEXPORT jint JNICALL OCR(codeConvert)(JNIEnv *env, jobject self, jlong engine, jbyteArray buffer, jint language)
{
    jsize room = (*env)->GetArrayLength(env, buffer);
    char *gbk = calloc(room + 1, 1), *big5 = calloc(room, 1);
    (*env)->GetByteArrayRegion(env, buffer, 0, room, (jbyte *)gbk);
    char *utf8 = calloc(room * 2 + 1, 1);
    convert("GBK", "UTF-8", gbk, utf8, room * 2 + 1);
    convert("UTF-8", "BIG5//TRANSLIT", utf8, big5, room);
    (*env)->SetByteArrayRegion(env, buffer, 0, room, (jbyte *)big5);
    free(gbk);
    free(big5);
    free(utf8);
    return 1;
}

JNIEXPORT void JNICALL OCR(setProgressFunc)(JNIEnv *env, jobject self, jlong engine, jboolean install)
{
    ENGINE(engine)->progress = install;
}

JNIEXPORT jint JNICALL OCR(enableMultiLine)(JNIEnv *env, jobject self, jlong engine, jint enable)
{
    ENGINE(engine)->multi_line = enable;
    return 1;
}

JNIEXPORT jint JNICALL OCR(enableRotate)(JNIEnv *env, jobject self, jlong engine, jint enable)
{
    ENGINE(engine)->rotate = enable;
    return 1;
}

JNIEXPORT jint JNICALL OCR(setImgType)(JNIEnv *env, jobject self, jlong engine, jint type)
{
    ENGINE(engine)->small_image = type;
    return 1;
}

JNIEXPORT jint JNICALL OCR(removeUnderLine)(JNIEnv *env, jobject self, jlong engine, jint enable)
{
    ENGINE(engine)->remove_underline = enable;
    return 1;
}
