/*
 * Builds the contact-support screen's UI model from the form input, the contact info, the
 * attachments and status flags, and loads each text through stringLoader. It also turns attachment
 * errors into messages and loads the name, subject and body texts. When input is InputInvalid, its
 * three fields are reused as they are, so the user's values survive a rebuild. Otherwise fresh
 * fields are prefilled from the person's details, falling back to userEmail and userPhone. Every
 * method suspends because each string load does, and stringLoader is the only shared state.
 */
package no.callelor.feature.contactsupport.state

import commonresources.FormBundle
import commonresources.FormKeys
import commonresources.SendButtonKeys
import java.util.Locale
import no.callelor.common.model.form.Attachment
import no.callelor.common.model.form.AttachmentType
import no.callelor.common.model.strings.StringSource
import no.callelor.common.model.contact.ContactInfo
import no.callelor.common.model.contact.PersonName
import no.callelor.feature.contactsupport.FormInput
import no.callelor.feature.contactsupport.InputInvalid
import no.callelor.feature.contactsupport.attachment.AttachmentError
import no.callelor.feature.contactsupport.attachment.SupportAttachment
import supportresources.KeyBundle
import supportresources.SupportKeys

class SupportDraftBuilder(
    private val stringLoader: StringSource
) {

    /**
     * The loading text is fetched only while isSending is true. A person that is not a PersonName
     * gives an empty userName.
     */
    suspend fun buildDraft(
        input: FormInput,
        personName: ContactInfo?,
        userEmail: String?,
        userPhone: String?,
        attachments: List<SupportAttachment>,
        isBusy: Boolean,
        isSending: Boolean,
        submitError: String?
    ): ContactSupportUiModel {
        // Only a signed-in person carries contact details to prefill the form with
        val person = personName as? PersonName

        // The email field is required, and its value may still be null when neither the person nor
        // userEmail has one.
        val email = if (input is InputInvalid) {
            input.email
        } else {
            Attachment(
                type = AttachmentType.Email,
                value = person?.emailAddress ?: userEmail,
                isRequired = true,
                description = stringLoader.load(SupportKeys.emailBody(KeyBundle.main)),
            )
        }

        // A fresh message field starts empty and is marked required.
        val message = if (input is InputInvalid) {
            input.message
        } else {
            Attachment(
                type = AttachmentType.Message,
                value = "",
                isRequired = true,
            )
        }

        // Unlike email and message, a fresh mobile field is not marked required, and its value
        // falls back to userPhone.
        val mobile = if (input is InputInvalid) {
            input.mobileNumber
        } else {
            Attachment(
                type = AttachmentType.Mobile,
                value = person?.mobileNumber ?: userPhone,
                description = stringLoader.load(SupportKeys.mobileBody(KeyBundle.main)),
            )
        }

        return ContactSupportUiModel(
            title = stringLoader.load(FormKeys.title(FormBundle.main)),
            provideDetails = stringLoader.load(SupportKeys.provideDetails(KeyBundle.main)),
            email = email,
            mobileNumber = mobile,
            message = message,
            sendButton = SendButton(
                text = stringLoader.load(SendButtonKeys.title(FormBundle.main)),
                name = person?.let { "${it.firstName} ${it.lastName}" } ?: ""
            ),
            attachments = attachments.map {
                // This is written fully qualified because the imported Attachment is the common
                // form type, which is a different type from this UI row.
                no.callelor.feature.contactsupport.state.Attachment(
                    id = it.id,
                    name = it.name,
                    size = String.format(Locale.ROOT, "%.2f MB", it.size / 1_000_000.0)
                )
            },
            addAttachmentText = stringLoader.load(SupportKeys.addAttachment(KeyBundle.main)),
            removeAttachmentText = stringLoader.load(SupportKeys.removeAttachment(KeyBundle.main)),
            attachmentHint = stringLoader.load(SupportKeys.attachmentHint(KeyBundle.main)),
            busy = isBusy,
            loadingMessage = if (isSending) stringLoader.load(SupportKeys.loadingMessage(KeyBundle.main)) else null,
            errorMessage = submitError
        )
    }

    suspend fun errorMessage(error: AttachmentError): String {
        // Each AttachmentError case maps to its own text, and a new case needs its own branch
        // here.
        return when (error) {
            AttachmentError.TooMany -> stringLoader.load(SupportKeys.tooMany(KeyBundle.main))
            AttachmentError.TooLarge -> stringLoader.load(SupportKeys.tooLarge(KeyBundle.main))
            AttachmentError.TotalTooLarge -> stringLoader.load(SupportKeys.totalTooLarge(KeyBundle.main))
            AttachmentError.Empty -> stringLoader.load(SupportKeys.empty(KeyBundle.main))
            AttachmentError.Unreadable -> stringLoader.load(SupportKeys.unreadable(KeyBundle.main))
        }
    }

    suspend fun fillName(name: String): String {
        val template = stringLoader.load(SupportKeys.fillName(KeyBundle.main))
        // Every "{name}" in the template is replaced, and a template without the placeholder comes
        // back unchanged.
        return template.replace("{name}", name)
    }

    /**
     * Loads the fixed subject text.
     */
    suspend fun subjectText(): String {
        return stringLoader.load(SupportKeys.subject(KeyBundle.main))
    }

    /**
     * Loads the fixed body text.
     */
    suspend fun bodyText(): String {
        return stringLoader.load(SupportKeys.body(KeyBundle.main))
    }
}
