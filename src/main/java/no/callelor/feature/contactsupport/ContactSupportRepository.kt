/*
 * Runs a contact-support form. Form input, attachments, operation status and the error text are
 * held in state flows and combined with identity and contact fields into one UI-model stream.
 * handleAction processes one user action at a time and drops any that arrive meanwhile. A sent
 * flag ends all handling after a dismiss or a successful hand-off. sendRequest validates the
 * fields, builds the request text from the message, mobile number and config metadata, and hands
 * it off on the IO dispatcher.
 */
package no.callelor.feature.contactsupport

import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import no.callelor.common.Log
import no.callelor.common.model.Resource
import no.callelor.common.model.identity.IdentitySource
import no.callelor.common.model.notification.Notifier
import no.callelor.common.model.preferences.Preferences
import no.callelor.common.model.validation.FieldValidator
import no.callelor.common.model.validation.allValid
import no.callelor.feature.contactsupport.attachment.AttachmentError
import no.callelor.feature.contactsupport.attachment.AttachmentStore
import no.callelor.feature.contactsupport.attachment.SupportAttachment
import no.callelor.feature.contactsupport.attachment.SupportAttachmentException
import no.callelor.feature.contactsupport.datasource.FileException
import no.callelor.feature.contactsupport.datasource.SupportRequestUploader
import no.callelor.feature.contactsupport.datasource.ZendeskRequest
import no.callelor.feature.contactsupport.datasource.ZendeskRequest.RequestBody
import no.callelor.feature.contactsupport.datasource.ZendeskRequest.RequestBody.Comment
import no.callelor.feature.contactsupport.datasource.ZendeskRequest.RequestBody.Requester
import no.callelor.feature.contactsupport.state.AddAttachments
import no.callelor.feature.contactsupport.state.ContactSupportAction
import no.callelor.feature.contactsupport.state.ContactSupportUiModel
import no.callelor.feature.contactsupport.state.Dismiss
import no.callelor.feature.contactsupport.state.PickerFailed
import no.callelor.feature.contactsupport.state.RemoveAttachment
import no.callelor.feature.contactsupport.state.Send
import no.callelor.feature.contactsupport.state.SupportDraftBuilder
import no.callelor.library.files.FileSystem

class ContactSupportRepository internal constructor(
    internal val service: SupportDraftBuilder,
    internal val notifier: Notifier,
    private val identity: IdentitySource,
    private val validator: FieldValidator,
    internal val fileSystem: FileSystem,
    internal val preferences: Preferences,
    internal val config: SupportRequestSource,
    internal val contactFields: ContactFormFields,
    internal val dataSource: SupportRequestUploader = SupportRequestUploader(),
) {

    internal val logTag = "ContactSupportRepository"

    /**
     * Starts as InputPending. Each send replaces it with the validation results for all three
     * fields, whether or not they pass.
     */
    private val inputFlow = MutableStateFlow<FormInput>(InputPending)
    /**
     * Set to PreparingAttachments or Sending while work runs, and put back to Idle in a finally
     * block, so cancellation also resets it.
     */
    private val statusFlow = MutableStateFlow(AttachmentOperation.Idle)
    /**
     * Only used through tryLock, so a caller never suspends waiting for it.
     */
    internal val mutex = Mutex()
    /**
     * Read and written only while the mutex is held, because sendRequest runs inside handleAction.
     */
    internal var sent = false

    /**
     * Given a provider rather than a File, so the directory is taken from config.logDirectory
     * whenever the store calls it.
     */
    internal val attachmentStore = AttachmentStore(
        directoryProvider = { attachmentsDirectory() },
    )

    private val attachmentsFlow = MutableStateFlow<List<SupportAttachment>>(emptyList())
    /**
     * A null value means no error. Each operation clears it before it starts.
     */
    private val errorFlow = MutableStateFlow<String?>(null)

    /**
     * All three sources are StateFlows, so this emits as soon as it is collected.
     */
    private val screenState: Flow<AttachmentState> =
        combine(
            attachmentsFlow,
            statusFlow,
            errorFlow,
        ) { selectedFiles, attachmentOperation, attachmentError ->
            AttachmentStateLambda()(selectedFiles, attachmentOperation, attachmentError)
        }

    /**
     * combine emits only after every source has emitted once, then again on any change. flowOn
     * moves the reduction onto Dispatchers.Default.
     */
    fun observeState(): Flow<Resource<ContactSupportUiModel>> = combine(
        identity.observe(),
        inputFlow,
        screenState,
        contactFields.email,
        contactFields.mobile,
    ) { contactInfo, input, attachmentState, email, mobile ->
        ReduceStateLambda(this)(contactInfo, input, attachmentState, email, mobile)
    }.flowOn(Dispatchers.Default)

    suspend fun handleAction(action: ContactSupportAction) {
        // Actions arriving while another one is being handled are dropped.
        if (!mutex.tryLock()) {
            return
        }
        try {
            // Once the request has been sent or dismissed, nothing more is handled.
            if (sent) {
                return
            }
            when (action) {
                Dismiss -> {
                    // Set before the reset, so later actions are ignored even if the reset throws.
                    // Such an exception propagates after the unlock and skips notifier.signal.
                    sent = true
                    withContext(Dispatchers.IO) {
                        ResetLambda(this@ContactSupportRepository)()
                    }
                    notifier.signal()
                }

                is Send -> sendRequest(action)

                is RemoveAttachment -> {
                    withContext(Dispatchers.IO) {
                        SendIntentLambda(this@ContactSupportRepository, action)()
                    }
                    // The store is re-read after the removal instead of editing the list here.
                    attachmentsFlow.value = attachmentStore.attachments
                    errorFlow.value = null
                }

                PickerFailed -> {
                    errorFlow.value = service.errorMessage(AttachmentError.Unreadable)
                }

                is AddAttachments -> {
                    statusFlow.value = AttachmentOperation.PreparingAttachments
                    errorFlow.value = null
                    try {
                        attachmentsFlow.value = withContext(Dispatchers.IO) {
                            SubmitAttachmentsLambda(this@ContactSupportRepository, action)()
                        }
                    } catch (cancellation: CancellationException) {
                        // Rethrown so that cancellation is never shown as an attachment error.
                        throw cancellation
                    } catch (throwable: Exception) {
                        // Uses the reason from a SupportAttachmentException, otherwise Unreadable.
                        // attachmentsFlow keeps its previous list, because the assignment never
                        // ran.
                        errorFlow.value = service.errorMessage(
                            (throwable as? SupportAttachmentException)?.reason
                                ?: AttachmentError.Unreadable,
                        )
                    } finally {
                        statusFlow.value = AttachmentOperation.Idle
                    }
                }
            }
        } finally {
            mutex.unlock()
        }
    }

    private suspend fun sendRequest(send: Send) {
        statusFlow.value = AttachmentOperation.Sending
        errorFlow.value = null
        try {
            val messageField = validator.validate(send.message)
            val emailField = validator.validate(send.email)
            val mobileField = validator.validate(send.mobileNumber)
            // Published before the check, so the UI can mark each failing field.
            inputFlow.value = InputInvalid(
                email = emailField,
                mobileNumber = mobileField,
                message = messageField,
            )
            if (!allValid(listOf(emailField, mobileField, messageField))) {
                // Returns with sent still false. The finally block resets the status, so the user
                // can correct the fields and send again.
                return
            }
            val metadata = config.loadMetadata()
            val requester = Requester(
                name = "${send.name} (${mobileField.value})",
                email = emailField.text,
            )
            val zendeskRequest = ZendeskRequest(
                request = RequestBody(
                    requester = requester,
                    subject = config.title,
                    comment = Comment(
                        body = "${messageField.value}\n\nMobil: ${mobileField.value}\n" +
                            metadata.joinToString(separator = "") {
                                "${it.first}: ${it.second}\n"
                            },
                        uploads = emptyList(),
                    ),
                ),
            )
            // If this throws, sent stays false and the catch below shows an error.
            withContext(Dispatchers.IO) {
                CollectLogsLambda(this@ContactSupportRepository, zendeskRequest)()
            }
            // Set only after the IO step returns normally, so every later failure counts as
            // post-send.
            sent = true
            // The request has gone out; finish the follow-up work even if the caller is cancelled.
            withContext(NonCancellable) {
                SaveContactLambda(this@ContactSupportRepository, emailField, mobileField)()
            }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (throwable: Exception) {
            // Failures after sent is true, such as from the save step, are swallowed with no
            // message and no log.
            if (!sent) {
                // A FileException names the failing file in its message. Any other error gets the
                // generic text.
                errorFlow.value = if (throwable is FileException) {
                    service.fillName(throwable.fileName)
                } else {
                    service.bodyText()
                }
                Log.e(logTag, "Support request failed", throwable)
            }
        } finally {
            statusFlow.value = AttachmentOperation.Idle
        }
    }

    private fun attachmentsDirectory(): File =
        File(config.logDirectory).absoluteFile.parentFile!!
}
