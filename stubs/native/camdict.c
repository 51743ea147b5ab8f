/*
 * Stand-in for libcamdict, the native camera dictionary that NativeCamDict loads; the real one
 * cannot be had. Its dictionary is the data pack installed in the folder given to initTranData: the
 * word list words.txt (tab-separated, one column per language, the first line naming them), of which
 * it reads English ("en") and simplified Chinese ("zh-CN"). Text comes and goes as GBK. Chinese is
 * segmented by longest match against the list. In a picture behind a libimageengine handle, the
 * text line under a touch is found from the dark pixels around it.
 */
#include <jni.h>
#include <ctype.h>
#include <iconv.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "imageengine.h"

#define DATA_PACK "/words.txt"
#define TRANS_ENG2CHS 1
#define TRANS_CHS2ENG 2
#define SUPPORT_ENG2CHS 0x01
#define SUPPORT_CHS2ENG 0x02
#define LINE_BUFFER 4096

typedef struct {
    char *english; /* lower case */
    char *chinese; /* GBK */
} Entry;

typedef struct {
    Entry *entries;
    int entry_count, language;
    long image;
    int width, height, threshold;
} Engine;

typedef struct {
    char **words;
    int count;
} Segments;

#define ENGINE(p) ((Engine *)(intptr_t)(p))

/* Copies a NUL-terminated string into a Java buffer, cut to fit. */
static void put_bytes(JNIEnv *env, jbyteArray array, const char *text)
{
    jsize room = (*env)->GetArrayLength(env, array), length = strlen(text);
    if (room == 0)
        return;
    if (length > room - 1)
        length = room - 1;
    (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *)text);
    (*env)->SetByteArrayRegion(env, array, length, 1, (const jbyte *)"");
}

static char *to_gbk(const char *utf8)
{
    size_t left = strlen(utf8), room = left * 2 + 1;
    char *out = calloc(room, 1), *in = (char *)utf8, *dst = out;
    iconv_t cd = iconv_open("GBK//TRANSLIT", "UTF-8");
    if (cd != (iconv_t)-1) {
        iconv(cd, &in, &left, &dst, &room);
        iconv_close(cd);
    }
    return out;
}

/* The columns of language in the header line; -1 when it has none. */
static int column_of(char *header, const char *language)
{
    int column = 0;
    for (char *name = strtok(header, "\t\r\n"); name; name = strtok(NULL, "\t\r\n"), column++)
        if (strcmp(name, language) == 0)
            return column;
    return -1;
}

static void split(char *line, char **cells, int count)
{
    int i = 0;
    for (char *cell = line; i < count; i++) {
        cells[i] = cell;
        cell = cell ? strpbrk(cell, "\t\r\n") : NULL;
        if (cell)
            *cell++ = 0;
    }
}

static void free_entries(Engine *engine)
{
    for (int i = 0; i < engine->entry_count; i++) {
        free(engine->entries[i].english);
        free(engine->entries[i].chinese);
    }
    free(engine->entries);
    engine->entries = NULL;
    engine->entry_count = 0;
}

/* Reads the English and Chinese columns of the data pack in folder; returns the entries read. */
static int read_pack(const char *folder, Engine *engine)
{
    char path[LINE_BUFFER], line[LINE_BUFFER], header[LINE_BUFFER];
    snprintf(path, sizeof path, "%s" DATA_PACK, folder);
    FILE *file = fopen(path, "r");
    if (file == NULL || fgets(line, sizeof line, file) == NULL) {
        if (file)
            fclose(file);
        return 0;
    }
    strcpy(header, line);
    int english = column_of(header, "en");
    strcpy(header, line);
    int chinese = column_of(header, "zh-CN");
    int columns = (english > chinese ? english : chinese) + 1;
    char *cells[64];
    while (english >= 0 && chinese >= 0 && columns <= 64 && fgets(line, sizeof line, file)) {
        split(line, cells, columns);
        if (cells[english] == NULL || cells[chinese] == NULL || !*cells[english] || !*cells[chinese])
            continue;
        if (engine) {
            engine->entries = realloc(engine->entries, (engine->entry_count + 1) * sizeof(Entry));
            Entry *entry = &engine->entries[engine->entry_count];
            entry->english = strdup(cells[english]);
            for (char *c = entry->english; *c; c++)
                *c = tolower((unsigned char)*c);
            entry->chinese = to_gbk(cells[chinese]);
        }
        if (engine)
            engine->entry_count++;
        else
            break;
    }
    fclose(file);
    return engine ? engine->entry_count : (english >= 0 && chinese >= 0);
}

static const char *english_to_chinese(Engine *engine, const char *word)
{
    for (int i = 0; i < engine->entry_count; i++)
        if (strcmp(engine->entries[i].english, word) == 0)
            return engine->entries[i].chinese;
    return NULL;
}

static const char *chinese_to_english(Engine *engine, const char *word)
{
    for (int i = 0; i < engine->entry_count; i++)
        if (strcmp(engine->entries[i].chinese, word) == 0)
            return engine->entries[i].english;
    return NULL;
}

/* Lower case, without the characters around the letters; a plural falls back to its singular. */
static const char *fixed_word(Engine *engine, const char *query, char *base, size_t size)
{
    const char *start = query;
    size_t length;
    while (*start && !isalpha((unsigned char)*start))
        start++;
    for (length = 0; length + 1 < size && isalpha((unsigned char)start[length]); length++)
        base[length] = tolower((unsigned char)start[length]);
    base[length] = 0;
    const char *chinese = english_to_chinese(engine, base);
    for (int cut = 1; chinese == NULL && cut <= 2 && length > (size_t)cut && base[length - 1] == 's'; cut++) {
        char singular[LINE_BUFFER];
        snprintf(singular, sizeof singular, "%.*s", (int)(length - cut), base);
        if ((chinese = english_to_chinese(engine, singular)) != NULL)
            strcpy(base, singular);
    }
    return chinese;
}

/* A sentence word by word: known words become Chinese, others stay; returns how many were known. */
static int translate_sentence(Engine *engine, const char *sentence, char *result, size_t size, char *words, size_t words_size)
{
    char *copy = strdup(sentence), base[LINE_BUFFER];
    int known = 0;
    result[0] = words[0] = 0;
    for (char *word = strtok(copy, " \t\r\n"); word; word = strtok(NULL, " \t\r\n")) {
        const char *chinese = fixed_word(engine, word, base, sizeof base);
        if (*words)
            strncat(words, " ", words_size - strlen(words) - 1);
        strncat(words, base, words_size - strlen(words) - 1);
        if (chinese)
            known++;
        else if (*result && result[strlen(result) - 1] != ' ')
            strncat(result, " ", size - strlen(result) - 1);
        strncat(result, chinese ? chinese : word, size - strlen(result) - 1);
        if (!chinese)
            strncat(result, " ", size - strlen(result) - 1);
    }
    free(copy);
    size_t length = strlen(result);
    while (length > 0 && result[length - 1] == ' ')
        result[--length] = 0;
    return known;
}

/* Splits GBK text into the longest words of the list; a character not in it stands alone. */
static Segments *segment(Engine *engine, const char *text)
{
    Segments *segments = calloc(1, sizeof(Segments));
    size_t length = strlen(text);
    for (size_t at = 0; at < length;) {
        size_t best = ((unsigned char)text[at] >= 0x81 && at + 1 < length) ? 2 : 1;
        for (int i = 0; i < engine->entry_count; i++) {
            size_t word = strlen(engine->entries[i].chinese);
            if (word > best && strncmp(text + at, engine->entries[i].chinese, word) == 0)
                best = word;
        }
        if (!(best == 1 && isspace((unsigned char)text[at]))) {
            segments->words = realloc(segments->words, (segments->count + 1) * sizeof(char *));
            segments->words[segments->count++] = strndup(text + at, best);
        }
        at += best;
    }
    return segments;
}

static void free_segments(Segments *segments)
{
    for (int i = 0; i < segments->count; i++)
        free(segments->words[i]);
    free(segments->words);
    free(segments);
}

/* Otsu's threshold over the picture; 0 when it has no contrast worth calling text. */
static int threshold_of(const unsigned char *pixels, long count)
{
    double histogram[256] = {0}, total = 0, best = -1;
    int threshold = 0;
    for (long i = 0; i < count; i++)
        histogram[pixels[i]]++;
    for (int i = 0; i < 256; i++)
        total += (double)i * histogram[i];
    double below = 0, below_sum = 0, dark_mean = 0, light_mean = 0;
    for (int t = 0; t < 256; t++) {
        below += histogram[t];
        below_sum += (double)t * histogram[t];
        if (below == 0 || below == count)
            continue;
        double m0 = below_sum / below, m1 = (total - below_sum) / (count - below);
        double between = below * (count - below) * (m0 - m1) * (m0 - m1);
        if (between > best) {
            best = between;
            threshold = t + 1;
            dark_mean = m0;
            light_mean = m1;
        }
    }
    return light_mean - dark_mean < 40 ? 0 : threshold;
}

/* Whether row y has dark pixels between x0 and x1. */
static int row_inked(const unsigned char *pixels, int width, int threshold, int y, int x0, int x1)
{
    for (int x = x0; x <= x1; x++)
        if (pixels[(long)y * width + x] < threshold)
            return 1;
    return 0;
}

static int column_inked(const unsigned char *pixels, int width, int threshold, int x, int y0, int y1)
{
    for (int y = y0; y <= y1; y++)
        if (pixels[(long)y * width + x] < threshold)
            return 1;
    return 0;
}

static int clamp(int value, int low, int high)
{
    return value < low ? low : value > high ? high : value;
}

/*
 * Finds the text line under the touch (left, top, right, bottom) and writes its box; returns 1 for a
 * horizontal line, 0 when there is no text there.
 */
static int line_under(Engine *engine, const int *touch, int *box)
{
    int width, height;
    const unsigned char *pixels = ie_pixels(engine->image, &width, &height);
    int threshold = engine->threshold;
    if (pixels == NULL || threshold == 0)
        return 0;
    int left = clamp(touch[0] < touch[2] ? touch[0] : touch[2], 0, width - 1);
    int right = clamp(touch[0] < touch[2] ? touch[2] : touch[0], 0, width - 1);
    int top = clamp(touch[1] < touch[3] ? touch[1] : touch[3], 0, height - 1);
    int bottom = clamp(touch[1] < touch[3] ? touch[3] : touch[1], 0, height - 1);
    int reach = width / 8 > 40 ? width / 8 : 40;
    int x0 = clamp(left - reach, 0, width - 1), x1 = clamp(right + reach, 0, width - 1);

    /* The touch may fall between the letters: take the nearest inked row within a little. */
    int slack = height / 40 > 4 ? height / 40 : 4, y = -1;
    for (int d = 0; d <= slack && y < 0; d++) {
        for (int row = top - d; row <= bottom + d && y < 0; row++)
            if (row >= 0 && row < height && row_inked(pixels, width, threshold, row, x0, x1))
                y = row;
    }
    if (y < 0)
        return 0;
    int y0 = y, y1 = y > bottom ? y : bottom;
    while (y0 > 0 && row_inked(pixels, width, threshold, y0 - 1, x0, x1))
        y0--;
    while (y1 + 1 < height && row_inked(pixels, width, threshold, y1 + 1, x0, x1))
        y1++;

    /* Along the line, gaps narrower than twice its height are spaces between words. */
    int gap = 2 * (y1 - y0 + 1), lx = left, rx = right;
    for (int x = left - 1, blank = 0; x >= 0 && blank <= gap; x--) {
        blank = column_inked(pixels, width, threshold, x, y0, y1) ? 0 : blank + 1;
        if (blank == 0)
            lx = x;
    }
    for (int x = right + 1, blank = 0; x < width && blank <= gap; x++) {
        blank = column_inked(pixels, width, threshold, x, y0, y1) ? 0 : blank + 1;
        if (blank == 0)
            rx = x;
    }
    int margin = (y1 - y0) / 4 + 2;
    box[0] = clamp(lx - margin, 0, width - 1);
    box[1] = clamp(y0 - margin, 0, height - 1);
    box[2] = clamp(rx + margin, 0, width - 1);
    box[3] = clamp(y1 + margin, 0, height - 1);
    return 1;
}

#define DICT(name) Java_mellerel_net_moto_NativeCamDict_##name

JNIEXPORT jlong JNICALL DICT(constructDictEngine)(JNIEnv *env, jobject self)
{
    return (jlong)(intptr_t)calloc(1, sizeof(Engine));
}

JNIEXPORT jint JNICALL DICT(destructDictEngine)(JNIEnv *env, jobject self, jlong engine)
{
    free_entries(ENGINE(engine));
    free(ENGINE(engine));
    return 1;
}

JNIEXPORT jint JNICALL DICT(initTranData)(JNIEnv *env, jobject self, jlong engine, jbyteArray path, jint language)
{
    char *folder = ie_bytes(env, path);
    free_entries(ENGINE(engine));
    int ok = (language == TRANS_ENG2CHS || language == TRANS_CHS2ENG) && read_pack(folder, ENGINE(engine)) > 0;
    free(folder);
    if (ok)
        ENGINE(engine)->language = language;
    return ok;
}

JNIEXPORT jint JNICALL DICT(closeTranData)(JNIEnv *env, jobject self, jlong engine)
{
    free_entries(ENGINE(engine));
    return 1;
}

JNIEXPORT jint JNICALL DICT(closeEngine)(JNIEnv *env, jobject self, jlong engine)
{
    ENGINE(engine)->image = 0;
    return 1;
}

JNIEXPORT jint JNICALL DICT(setLanguage)(JNIEnv *env, jobject self, jlong engine, jint language)
{
    ENGINE(engine)->language = language;
    return language == TRANS_ENG2CHS || language == TRANS_CHS2ENG;
}

JNIEXPORT jint JNICALL DICT(getLanSupport)(JNIEnv *env, jobject self, jbyteArray path, jintArray item)
{
    char *folder = ie_bytes(env, path);
    int ok = read_pack(folder, NULL);
    free(folder);
    if (ok) {
        jint support = SUPPORT_ENG2CHS | SUPPORT_CHS2ENG;
        (*env)->SetIntArrayRegion(env, item, 0, 1, &support);
    }
    return ok;
}

JNIEXPORT jint JNICALL DICT(translation)(JNIEnv *env, jobject self, jlong engine, jbyteArray query, jbyteArray result)
{
    char *word = ie_bytes(env, query), base[LINE_BUFFER];
    const char *answer = NULL;
    if (ENGINE(engine)->language == TRANS_ENG2CHS)
        answer = fixed_word(ENGINE(engine), word, base, sizeof base);
    else if (ENGINE(engine)->language == TRANS_CHS2ENG)
        answer = chinese_to_english(ENGINE(engine), word);
    free(word);
    if (answer)
        put_bytes(env, result, answer);
    return answer != NULL;
}

JNIEXPORT jint JNICALL DICT(translationAftProcess)(JNIEnv *env, jobject self, jlong engine, jbyteArray query,
                                                   jbyteArray result)
{
    char *sentence = ie_bytes(env, query), text[LINE_BUFFER], words[LINE_BUFFER];
    int known = translate_sentence(ENGINE(engine), sentence, text, sizeof text, words, sizeof words);
    free(sentence);
    if (known)
        put_bytes(env, result, text);
    return known > 0;
}

/* Gives the words as looked up in result and the translation in pronounce. */
JNIEXPORT jint JNICALL DICT(translationAftProcessEx)(JNIEnv *env, jobject self, jlong engine, jbyteArray query,
                                                     jbyteArray result, jbyteArray pronounce)
{
    char *sentence = ie_bytes(env, query), text[LINE_BUFFER], words[LINE_BUFFER];
    int known = translate_sentence(ENGINE(engine), sentence, text, sizeof text, words, sizeof words);
    free(sentence);
    if (known) {
        put_bytes(env, result, words);
        put_bytes(env, pronounce, text);
    }
    return known > 0;
}

JNIEXPORT jint JNICALL DICT(translationAftFix)(JNIEnv *env, jobject self, jlong engine, jbyteArray query,
                                               jbyteArray result)
{
    char *word = ie_bytes(env, query), base[LINE_BUFFER];
    const char *chinese = fixed_word(ENGINE(engine), word, base, sizeof base);
    free(word);
    if (chinese)
        put_bytes(env, result, chinese);
    return chinese != NULL;
}

/* Gives the word as looked up (its singular for a plural) in result and the translation in pronounce. */
JNIEXPORT jint JNICALL DICT(translationAftFixEx)(JNIEnv *env, jobject self, jlong engine, jbyteArray query,
                                                 jbyteArray result, jbyteArray pronounce)
{
    char *word = ie_bytes(env, query), base[LINE_BUFFER];
    const char *chinese = fixed_word(ENGINE(engine), word, base, sizeof base);
    free(word);
    if (chinese) {
        put_bytes(env, result, base);
        put_bytes(env, pronounce, chinese);
    }
    return chinese != NULL;
}

/* The words of a Chinese phrase, parted by spaces. */
JNIEXPORT jint JNICALL DICT(wordSegment)(JNIEnv *env, jobject self, jlong engine, jbyteArray query, jbyteArray result)
{
    char *text = ie_bytes(env, query), out[LINE_BUFFER] = "";
    Segments *segments = segment(ENGINE(engine), text);
    for (int i = 0; i < segments->count; i++) {
        if (i > 0)
            strncat(out, " ", sizeof out - strlen(out) - 1);
        strncat(out, segments->words[i], sizeof out - strlen(out) - 1);
    }
    int ok = segments->count > 0;
    free_segments(segments);
    free(text);
    if (ok)
        put_bytes(env, result, out);
    return ok;
}

JNIEXPORT jlong JNICALL DICT(constructWordSegmentStructure)(JNIEnv *env, jobject self)
{
    return (jlong)(intptr_t)calloc(1, sizeof(Segments));
}

JNIEXPORT jint JNICALL DICT(destructWordSegmentStructure)(JNIEnv *env, jobject self, jlong segments)
{
    free_segments((Segments *)(intptr_t)segments);
    return 1;
}

JNIEXPORT jint JNICALL DICT(wordSegmentEx)(JNIEnv *env, jobject self, jlong engine, jbyteArray query, jlong structure)
{
    char *text = ie_bytes(env, query);
    Segments *segments = segment(ENGINE(engine), text), *target = (Segments *)(intptr_t)structure;
    free(text);
    for (int i = 0; i < target->count; i++)
        free(target->words[i]);
    free(target->words);
    *target = *segments;
    free(segments);
    return target->count > 0;
}

JNIEXPORT jint JNICALL DICT(getWordNumbers)(JNIEnv *env, jobject self, jlong segments)
{
    return ((Segments *)(intptr_t)segments)->count;
}

/* The word at index goes into info; word, the caller's query buffer, is left as it is. */
JNIEXPORT jint JNICALL DICT(getWordSegment)(JNIEnv *env, jobject self, jlong structure, jint index, jbyteArray word,
                                            jbyteArray info)
{
    Segments *segments = (Segments *)(intptr_t)structure;
    if (index < 0 || index >= segments->count)
        return 0;
    put_bytes(env, info, segments->words[index]);
    return 1;
}

JNIEXPORT jint JNICALL DICT(loadImageMem)(JNIEnv *env, jobject self, jlong engine, jlong data, jint width, jint height)
{
    int w, h;
    const unsigned char *pixels = ie_pixels(data, &w, &h);
    if (pixels == NULL || w != width || h != height)
        return 0;
    ENGINE(engine)->image = data;
    ENGINE(engine)->width = w;
    ENGINE(engine)->height = h;
    ENGINE(engine)->threshold = threshold_of(pixels, (long)w * h);
    return 1;
}

JNIEXPORT jint JNICALL DICT(imageCharDetection)(JNIEnv *env, jobject self, jlong engine, jintArray touch, jintArray box)
{
    jint in[4], out[4];
    (*env)->GetIntArrayRegion(env, touch, 0, 4, in);
    if (!line_under(ENGINE(engine), in, out))
        return 0;
    (*env)->SetIntArrayRegion(env, box, 0, 4, out);
    return 1;
}

/* point holds x and y. */
JNIEXPORT jint JNICALL DICT(videoCharDetection)(JNIEnv *env, jobject self, jlong engine, jintArray point, jintArray box)
{
    jint in[4], out[4];
    (*env)->GetIntArrayRegion(env, point, 0, 2, in);
    in[2] = in[0];
    in[3] = in[1];
    if (!line_under(ENGINE(engine), in, out))
        return 0;
    (*env)->SetIntArrayRegion(env, box, 0, 4, out);
    return 1;
}

/* -2 when the region (left, top, right, bottom) is blurred, 1 when sharp, 0 without a picture. */
JNIEXPORT jint JNICALL DICT(videoBlurDetection)(JNIEnv *env, jobject self, jlong engine, jintArray region)
{
    jint r[4];
    int w, h;
    const unsigned char *pixels = ie_pixels(ENGINE(engine)->image, &w, &h);
    if (pixels == NULL)
        return 0;
    (*env)->GetIntArrayRegion(env, region, 0, 4, r);
    int x0 = clamp(r[0], 0, w), y0 = clamp(r[1], 0, h), x1 = clamp(r[2], 0, w), y1 = clamp(r[3], 0, h);
    return ie_sharpness(pixels, w, x0, y0, x1 - x0, y1 - y0) < IE_BLUR_THRESHOLD ? -2 : 1;
}
