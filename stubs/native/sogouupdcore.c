/*
 * Stand-in for libsogouupdcore.so, the native library behind
 * com.evrovan.passportsdk.codec.EncryptTool (encryptAES / decryptAES), which can't be had.
 * It is not the original cipher: it does reversible AES (AES/ECB/PKCS5Padding, through the JVM's
 * javax.crypto.Cipher) under a 128-bit key held here, so what the SDK saves reads back.
 * A failure (bad input, wrong padding) returns null, which EncryptTool turns into null.
 * Built by the Maven build (exec-maven-plugin, gcc) into target/native/libsogouupdcore.so and
 * loaded through java.library.path.
 */
#include <jni.h>

static const jbyte KEY[16] = {
    0x53, 0x74, 0x75, 0x62, 0x2d, 0x75, 0x70, 0x64,
    0x63, 0x6f, 0x72, 0x65, 0x2d, 0x6b, 0x65, 0x79
};

static jbyteArray cipher(JNIEnv *env, jint mode, jbyteArray data) {
    if (data == NULL) {
        return NULL;
    }
    jclass cipherClass = (*env)->FindClass(env, "javax/crypto/Cipher");
    jclass keyClass = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    if (cipherClass == NULL || keyClass == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jmethodID getInstance = (*env)->GetStaticMethodID(env, cipherClass, "getInstance",
            "(Ljava/lang/String;)Ljavax/crypto/Cipher;");
    jmethodID init = (*env)->GetMethodID(env, cipherClass, "init", "(ILjava/security/Key;)V");
    jmethodID doFinal = (*env)->GetMethodID(env, cipherClass, "doFinal", "([B)[B");
    jmethodID newKey = (*env)->GetMethodID(env, keyClass, "<init>", "([BLjava/lang/String;)V");
    if (getInstance == NULL || init == NULL || doFinal == NULL || newKey == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }

    jbyteArray keyBytes = (*env)->NewByteArray(env, sizeof(KEY));
    if (keyBytes == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    (*env)->SetByteArrayRegion(env, keyBytes, 0, sizeof(KEY), KEY);
    jobject key = (*env)->NewObject(env, keyClass, newKey, keyBytes, (*env)->NewStringUTF(env, "AES"));
    jobject aes = (*env)->CallStaticObjectMethod(env, cipherClass, getInstance,
            (*env)->NewStringUTF(env, "AES/ECB/PKCS5Padding"));
    if ((*env)->ExceptionCheck(env) || key == NULL || aes == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    (*env)->CallVoidMethod(env, aes, init, mode, key);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jbyteArray result = (jbyteArray) (*env)->CallObjectMethod(env, aes, doFinal, data);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return result;
}

/* Cipher.ENCRYPT_MODE is 1, Cipher.DECRYPT_MODE is 2. */
JNIEXPORT jbyteArray JNICALL
Java_com_evrovan_passportsdk_codec_EncryptTool_encryptAES(JNIEnv *env, jclass clazz, jbyteArray data) {
    return cipher(env, 1, data);
}

JNIEXPORT jbyteArray JNICALL
Java_com_evrovan_passportsdk_codec_EncryptTool_decryptAES(JNIEnv *env, jclass clazz, jbyteArray data) {
    return cipher(env, 2, data);
}
