/*
 * Holds the upload credentials for a COS-style object store and turns them into a per-upload
 * target. updateToken checks a token map and replaces the shared template with a freshly
 * initialised CosTemplate. prepareUpload then fills that template with a random zip path, its full
 * HTTPS URL (also handed to native code), and a Base64 and an MD5 form of the file name.
 * prepareUpload does nothing until a successful updateToken, and each later updateToken discards
 * the path set by an earlier prepareUpload. Callers reach the class through one lazily created
 * instance.
 */
package com.valneria.apm.reporter;

import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.utils.CosSignUtils;
import com.valneria.apm.utils.TApmLogger;
import com.valneria.apm.utils.Utils;

import java.util.Map;
import java.util.UUID;

public class CosUploadManager {
    private static CosUploadManager sInstance;

    private CosTemplate template = null;

    void prepareUpload(String prefix) {

        try {
            if(template == null) {
                return;
            }

            UUID uuid = UUID.randomUUID();
            // A UUID string is 36 characters, so this name is always longer than 32. The alignment
            // below therefore keeps only its first 32 characters, which never include the .zip
            // suffix.
            String fileName = prefix + uuid.toString() + ".zip";
            template.cosPath = "/" + fileName;
            template.cosUrl = "https://" + template.domain +  template.cosPath;
            TApmNativeHelper.setCosFilePath(template.cosUrl);

            // the file name is padded or cut to 32 chars before encoding
            String alignedFileName = Utils.alignString2Len32(fileName);
            template.fileNameBase64 = CosSignUtils.base64EncodeUtf8(alignedFileName);
            template.fileNameMd5 = CosSignUtils.md5Base64Utf8(alignedFileName);

            TApmLogger.logDebugLocal("OPE_BIN upload url: "+ template.cosUrl);

        } catch (Exception e) {

        }


    }

    public synchronized void updateToken(Map map) {
        try {
            if(map == null || map.isEmpty()) {
                TApmLogger.logDebugLocal("[OPE_BIN] update token failed: map is empty");
                return;
            }

            String bucket = (String) map.get("bucket");
            String region = (String) map.get("region");
            String domain = (String) map.get("domain");
            String tmpSecretId = (String) map.get("tmpSecretId");
            String tmpSecretKey = (String) map.get("tmpSecretKey");
            String sessionToken = (String) map.get("sessionToken");
            String xcosStorageClass = (String) map.get("xcosStorageClass");

            // storageClass is optional and may stay null. The other six fields must be non-blank,
            // otherwise the current template is kept unchanged, as it is for an empty map.
            if(Utils.isEmpty(bucket) || Utils.isEmpty(region) || Utils.isEmpty(domain) || Utils.isEmpty(tmpSecretId)
                    || Utils.isEmpty(tmpSecretKey) || Utils.isEmpty(sessionToken) ) {

                TApmLogger.logDebugLocal("[OPE_BIN]token field is empty");
                return;
            }

            template = new CosTemplate();
            template.bucket = bucket;
            template.region = region;
            template.domain = domain;
            template.tmpSecretId = tmpSecretId;
            template.tmpSecretKey = tmpSecretKey;
            template.sessionToken = sessionToken;
            template.storageClass = xcosStorageClass;
            template.init();


        } catch (Throwable e) {
            TApmLogger.logInfo("[OPE_BIN]update token failed");
            TApmLogger.logInfo(e.getMessage());
        }
    }

    public synchronized CosTemplate getTemplate() {
        // Null until the first updateToken that passes every check.
        return template;
    }

    public static synchronized CosUploadManager getInstance() {
        if(sInstance == null) {
            sInstance = new CosUploadManager();
        }
        return sInstance;
    }
}
