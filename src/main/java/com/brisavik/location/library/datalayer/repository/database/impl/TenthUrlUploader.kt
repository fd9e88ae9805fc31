/*
 * Takes the response to a signed-URL request, uploads one file to the returned URL, and on success
 * deletes the file and the database rows it came from. The instance is itself the Response
 * callback, so invoke simply forwards to handleResponse. On HTTP OK it builds a multipart body,
 * counts the file size, and sends it through the gateway API on the IO scheduler. The result is
 * observed on LocationSDK's upload executor, where the tag picks which UploadRepository removal
 * method receives the stored ids. An unauthorized reply at either step clears gatewayApi, and a
 * forbidden signed-URL reply publishes LOG_UPLOAD_ERROR.
 */
package com.brisavik.location.library.datalayer.repository.database.impl

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.datalayer.datasource.remote.utils.Http
import com.brisavik.location.library.datalayer.repository.remote.model.AbnormalCode
import com.brisavik.location.library.datalayer.repository.remote.model.SignedTenthURLResponse

import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

/**
 * ids are the rows removed after a successful upload, and tag selects the table they are removed
 * from.
 */
class TenthUrlUploader(
    private val file: File,
    private val fileName: String,
    private val repository: UploadRepository,
    private val tag: String,
    private val ids: List<Int>
) : (Response<SignedTenthURLResponse>) -> Unit {
    override fun invoke(response: Response<SignedTenthURLResponse>) {
        handleResponse(response)
    }

    fun handleResponse(response: Response<SignedTenthURLResponse>) {
        when (response.code()) {
            Http.OK -> {
                // The form part named type has an empty file name and the text body "file".
                val typePart = MultipartBody.Part
                    .createFormData("type", "", RequestBody.create("application/text".toMediaTypeOrNull(), "file"))
                val requestFile = RequestBody.create("application/octet-stream".toMediaTypeOrNull(), file)
                val filePart = MultipartBody.Part.createFormData("file", fileName, requestFile)
                // The upload size is counted before the request is made, so it is still counted
                // when gatewayApi is null or the upload later fails.
                repository.gatewayDataSource.addUploadSize(file.length())
                // The safe calls skip the whole chain when gatewayApi is null; the response body
                // and its signedUrl must be present.
                repository.gatewayDataSource.gatewayApi?.logUploadTenthURL(response.body()?.signedUrl!!, typePart, filePart)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(Schedulers.from(LocationSDK.uploadDataExecutor))
                    ?.subscribe({
                        // Download size is estimated from the length of the Response's toString,
                        // not from its body.
                        repository.gatewayDataSource.addDownloadSize(it.toString().length)
                        if (it.code() == Http.OK) {
                            LocationSDK.sendLog("L03, log upload success ${response.body()?.signedUrl}")
                            // Only an OK upload deletes the file; any other upload code leaves
                            // both the file and the rows in place.
                            file.delete()
                            // The uploaded rows are removed from the table matching the file tag
                            if (tag == LogRepository.LOG_FILE_TAG) {
                                // A tag that matches none of the branches still gets its file
                                // deleted, but no rows are removed.
                                ids.forEach {
                                    repository.removeLogFromDB(it)
                                }
                            } else if (tag == LogRepository.ALGORITHM_FILE_TAG || tag == LogRepository.POSITION_FILE_TAG || tag == LogRepository.GPS_FILE_TAG || tag == LogRepository.FLP_FILE_TAG) {
                                ids.forEach {
                                    repository.removeKMLocFromDB(it)
                                }
                            } else if (tag == LogRepository.GNSS_FILE_TAG) {
                                ids.forEach {
                                    repository.removeGNSSFromDB(it)
                                }
                            } else if (tag == LogRepository.LTE_FILE_TAG) {
                                ids.forEach {
                                    repository.removeLteFromDB(it)
                                }
                            } else if (tag == LogRepository.ACC_FILE_TAG || tag == LogRepository.GYRO_FILE_TAG || tag == LogRepository.PRESSURE_FILE_TAG) {
                                ids.forEach {
                                    repository.removeSensorFromDB(it)
                                }
                            } else if (tag == LogRepository.INDOOR_RAW_FILE_TAG) {
                                ids.forEach {
                                    repository.removeIndoorRawFromDB(it)
                                }
                            }
                        } else if (it.code() == Http.UNAUTHORIZED) {
                            // Clearing gatewayApi makes later uploads skip their request until the
                            // field is set again.
                            repository.gatewayDataSource.gatewayApi = null
                        }
                    }, TenthUrlErrorLogger)
            }
            Http.UNAUTHORIZED -> {
                repository.gatewayDataSource.gatewayApi = null
            }
            // Forbidden logs the code and reports LOG_UPLOAD_ERROR; any status other than OK,
            // UNAUTHORIZED or FORBIDDEN is ignored.
            Http.FORBIDDEN -> {
                LocationSDK.sendLog("L05, wrong response ${response.code()} configuration fail")
                repository.abnormalPublisher.onNext(AbnormalCode.LOG_UPLOAD_ERROR)
            }
        }
    }
}
