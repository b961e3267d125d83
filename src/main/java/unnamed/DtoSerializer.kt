/*
 * Reflection-based kotlinx.serialization serializers for the app's DTO classes. Each one reads the
 * public instance fields of its class once, picks a serializer for each field, and builds a class
 * descriptor with one optional element per field. Writing and reading both go through that field
 * list by element index. GenericResponseSerializer reuses the base class for ApiResponse and
 * supplies the serializer of its data field by name, so one descriptor can exist for each payload
 * type.
 */
package unnamed

import com.ralvira.data.remote.dto.*
import java.lang.reflect.Modifier
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.serializer

/**
 * Serializer for a DTO with public fields (in place of the generated ones): one element per
 * field, named like it; a field's serializer is found from its declared type, or given by name.
 */
@Suppress("UNCHECKED_CAST")
open class DtoSerializer<T : Any>(private val type: Class<T>, private val given: Map<String, KSerializer<*>> = emptyMap()) : KSerializer<T> {
    /**
     * Inherited public fields are included, and static and synthetic ones are dropped. A field's
     * position in this list is its element index in the descriptor, in serialize and in
     * deserialize.
     */
    private val fields = type.fields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
    /**
     * A serializer given by field name wins; otherwise one is looked up from the generic type.
     * Reference fields get a nullable wrapper so that null values can be written, while primitive
     * fields keep the plain serializer.
     */
    private val elements: List<KSerializer<Any?>> by lazy {
        fields.map { f ->
            (given[f.name] ?: serializer(f.genericType).let { if (f.type.isPrimitive) it else it.nullable }) as KSerializer<Any?>
        }
    }

    override val descriptor: SerialDescriptor by lazy {
        // takeIf gives null when nothing is given, so plain DTOs use just the class name. An
        // ApiResponse over UserDto gets its payload serial name appended in angle brackets, which
        // tells its descriptor apart from other ApiResponse descriptors.
        val name = type.name + given.values.joinToString(",", "<", ">") { it.descriptor.serialName }.takeIf { given.isNotEmpty() }.orEmpty()
        buildClassSerialDescriptor(name) {
            // Every element is optional, so input that lacks a field still decodes.
            fields.forEachIndexed { i, f -> element(f.name, elements[i].descriptor, isOptional = true) }
        }
    }

    override fun serialize(encoder: Encoder, value: T) = encoder.encodeStructure(descriptor) {
        // Every field is written in list order, nulls included, through the serializer chosen for
        // its index.
        fields.forEachIndexed { i, f -> encodeSerializableElement(descriptor, i, elements[i], f.get(value)) }
    }

    override fun deserialize(decoder: Decoder): T = decoder.decodeStructure(descriptor) {
        // The class needs a no-argument constructor; a field absent from the input keeps whatever
        // value that constructor gave it.
        val value = type.getDeclaredConstructor().newInstance()
        while (true) {
            val i = decodeElementIndex(descriptor)
            if (i == CompositeDecoder.DECODE_DONE) break
            // A decoded null is not stored, so the field keeps its constructed value rather than
            // becoming null.
            decodeSerializableElement(descriptor, i, elements[i])?.let { fields[i].set(value, it) }
        }
        value
    }
}

/**
 * The raw ApiResponse class is cast to its generic form, and the data field is made nullable so
 * that a missing or null payload still decodes.
 */
@Suppress("UNCHECKED_CAST")
class GenericResponseSerializer<T : Any>(typeSerial0: KSerializer<T>) :
    DtoSerializer<ApiResponse<T>>(ApiResponse::class.java as Class<ApiResponse<T>>, mapOf("data" to typeSerial0.nullable))

/**
 * Each DTO gets one object built over its own class.
 */
object ActivityDtoSerializer : DtoSerializer<ActivityDto>(ActivityDto::class.java)
object AntiCheatDisplayDtoSerializer : DtoSerializer<AntiCheatDisplayDto>(AntiCheatDisplayDto::class.java)
object AuthTokenDataSerializer : DtoSerializer<AuthTokenData>(AuthTokenData::class.java)
object ConfigDtoSerializer : DtoSerializer<ConfigDto>(ConfigDto::class.java)
object CreateActivityRequestSerializer : DtoSerializer<CreateActivityRequest>(CreateActivityRequest::class.java)
object DashboardDtoSerializer : DtoSerializer<DashboardDto>(DashboardDto::class.java)
object DeleteAccountRequestSerializer : DtoSerializer<DeleteAccountRequest>(DeleteAccountRequest::class.java)
object EmptyDataSerializer : DtoSerializer<EmptyData>(EmptyData::class.java)
object FinishActivityRequestSerializer : DtoSerializer<FinishActivityRequest>(FinishActivityRequest::class.java)
object FinishActivityResponseDtoSerializer : DtoSerializer<FinishActivityResponseDto>(FinishActivityResponseDto::class.java)
object ForgotPasswordRequestSerializer : DtoSerializer<ForgotPasswordRequest>(ForgotPasswordRequest::class.java)
object InstallationDtoSerializer : DtoSerializer<InstallationDto>(InstallationDto::class.java)
object LoginRequestSerializer : DtoSerializer<LoginRequest>(LoginRequest::class.java)
object PaginatedActivitiesSerializer : DtoSerializer<PaginatedActivities>(PaginatedActivities::class.java)
object PaginationMetaSerializer : DtoSerializer<PaginationMeta>(PaginationMeta::class.java)
object PointDtoSerializer : DtoSerializer<PointDto>(PointDto::class.java)
object RegisterInstallationRequestSerializer : DtoSerializer<RegisterInstallationRequest>(RegisterInstallationRequest::class.java)
object RegisterRequestSerializer : DtoSerializer<RegisterRequest>(RegisterRequest::class.java)
object ResetPasswordRequestSerializer : DtoSerializer<ResetPasswordRequest>(ResetPasswordRequest::class.java)
object SubmitPointsRequestSerializer : DtoSerializer<SubmitPointsRequest>(SubmitPointsRequest::class.java)
object UserDtoSerializer : DtoSerializer<UserDto>(UserDto::class.java)
object WalletDtoSerializer : DtoSerializer<WalletDto>(WalletDto::class.java)
object WalletTransactionDtoSerializer : DtoSerializer<WalletTransactionDto>(WalletTransactionDto::class.java)
