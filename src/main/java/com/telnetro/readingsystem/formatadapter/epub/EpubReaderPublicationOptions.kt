/*
 * Holds the settings a reader applies to one EPUB publication and converts them to and from
 * Jackson JSON. serialize writes only the field names and values into an object that the caller
 * has already opened. Each nested options object writes its own fields between a start and end
 * pair that serialize emits. parse reads an ObjectNode key by key. A missing key gets the same
 * default as the constructor, so reading an empty object and calling the no-argument constructor
 * give equal instances. Nested values that are present must be JSON objects, or parse throws
 * IOException.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.telnetro.readingsystem.base.ReaderPublicationClipboardOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Being a data class, equality, hashCode and copy use all fifteen properties. The last four have
 * no KDoc, but their defaults are still mirrored in parse.
 */
data class EpubReaderPublicationOptions(
	/**
	 * Set to true if allow documents of this publication to have executable ECMAScript; otherwise false.
	 */
	val allowDocumentScripting: Boolean = true,
	/**
	 * Options for custom publication CSS.
	 */
	val customPublicationCss: EpubReaderPublicationCustomCssOptions = EpubReaderPublicationCustomCssOptions(),
	/**
	 * Configuration of which types of elements are whitelisted or blacklisted from being rendered.
	 */
	val elementWhitelistOptions: EpubElementWhitelistOptions = EpubElementWhitelistOptions(),
	/**
	 * Set to true if media resources should be streamed; otherwise false.
	 */
	val enableMediaStreaming: Boolean = false,
	/**
	 * Style options for fixed-layout publications.
	 */
	val fixedLayoutStyleOptions: EpubFixedLayoutStyleOptions = EpubFixedLayoutStyleOptions(),
	/**
	 * Options for media overlays.
	 */
	val mediaOverlayOptions: EpubMediaOverlayOptions = EpubMediaOverlayOptions(),
	/**
	 * The algorithm used to estimate page counts.
	 */
	val pageCountEstimationAlgorithm: EpubPageCountEstimationAlgorithm = EpubPageCountEstimationAlgorithm.FileSize(),
	/**
	 * Override the default context menu on video and audio elements, using the reader's context menu. Defaults to false.
	 */
	val preventDefaultContextMenuOnMediaElements: Boolean = false,
	/**
	 * Options relevant to reflowable documents.
	 */
	val reflowOptions: EpubReflowOptions = EpubReflowOptions(),
	/**
	 * Options for remote resources in non-scripted documents.
	 */
	val remoteResourcesNonScriptedDocumentsOptions: EpubRemoteResourceOptions = EpubRemoteResourceOptions(),
	/**
	 * Options for remote resources in scripted documents.
	 */
	val remoteResourcesScriptedDocumentsOptions: EpubRemoteResourceOptions = EpubRemoteResourceOptions(),
	val additionalLocatorUrls: List<String> = listOf(),
	val clipboardOptions: ReaderPublicationClipboardOptions = ReaderPublicationClipboardOptions(),
	val defaultLocatorUrl: String? = null,
	val preventDefaultContextMenu: Boolean = false
) {

	/**
	 * The caller must call writeStartObject before this method and writeEndObject after it,
	 * because no enclosing braces are written here. Fields are always emitted in declaration
	 * order, and any IOException from the generator propagates.
	 */
	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("allowDocumentScripting")
		generator.writeBoolean(allowDocumentScripting)
		generator.writeFieldName("customPublicationCss")
		// Nested serialize methods write only their fields, so the braces around each nested value
		// come from this method; dropping a start/end pair would corrupt the JSON structure.
		generator.writeStartObject()
		customPublicationCss.serialize(generator)
		generator.writeEndObject()
		generator.writeFieldName("elementWhitelistOptions")
		generator.writeStartObject()
		elementWhitelistOptions.serialize(generator)
		generator.writeEndObject()
		generator.writeFieldName("enableMediaStreaming")
		generator.writeBoolean(enableMediaStreaming)
		generator.writeFieldName("fixedLayoutStyleOptions")
		generator.writeStartObject()
		fixedLayoutStyleOptions.serialize(generator)
		generator.writeEndObject()
		generator.writeFieldName("mediaOverlayOptions")
		generator.writeStartObject()
		mediaOverlayOptions.serialize(generator)
		generator.writeEndObject()
		// parse selects the concrete subtype from a "type" text field inside this object. The
		// object written here must carry that field for the output to parse again.
		generator.writeFieldName("pageCountEstimationAlgorithm")
		generator.writeStartObject()
		pageCountEstimationAlgorithm.serialize(generator)
		generator.writeEndObject()
		generator.writeFieldName("preventDefaultContextMenuOnMediaElements")
		generator.writeBoolean(preventDefaultContextMenuOnMediaElements)
		generator.writeFieldName("reflowOptions")
		generator.writeStartObject()
		reflowOptions.serialize(generator)
		generator.writeEndObject()
		generator.writeFieldName("remoteResourcesNonScriptedDocumentsOptions")
		generator.writeStartObject()
		remoteResourcesNonScriptedDocumentsOptions.serialize(generator)
		generator.writeEndObject()
		generator.writeFieldName("remoteResourcesScriptedDocumentsOptions")
		generator.writeStartObject()
		remoteResourcesScriptedDocumentsOptions.serialize(generator)
		generator.writeEndObject()
		// An empty list is still written as [] rather than left out; parse maps [] back to an
		// empty list.
		generator.writeFieldName("additionalLocatorUrls")
		generator.writeStartArray()
		for (item in additionalLocatorUrls) {
			generator.writeString(item)
		}
		generator.writeEndArray()
		generator.writeFieldName("clipboardOptions")
		generator.writeStartObject()
		clipboardOptions.serialize(generator)
		generator.writeEndObject()
		// Only this field is omitted when absent. Because parse treats a missing key as null, a
		// null value survives a round trip.
		if (defaultLocatorUrl != null) {
			generator.writeFieldName("defaultLocatorUrl")
			generator.writeString(defaultLocatorUrl)
		}
		generator.writeFieldName("preventDefaultContextMenu")
		generator.writeBoolean(preventDefaultContextMenu)
	}

	companion object {
		@Throws(IOException::class)
		fun parse(node: ObjectNode): EpubReaderPublicationOptions {
			val allowDocumentScriptingNode = node.get("allowDocumentScripting")
			// This is the only Boolean whose default is true; the three other Booleans default to
			// false in both the constructor and parse.
			val allowDocumentScripting = if (allowDocumentScriptingNode == null) {
				true
			} else {
				// asBoolean is lenient. It returns true for JSON true, for a nonzero number such
				// as 1 and for the text "true". Values such as "yes" or 0 give false instead of an
				// error.
				allowDocumentScriptingNode.asBoolean()
			}

			val customPublicationCssNode = node.get("customPublicationCss")
			val customPublicationCss = if (customPublicationCssNode == null) {
				EpubReaderPublicationCustomCssOptions()
			} else {
				// A string, number, array or NullNode here fails the check. For example,
				// "customPublicationCss": "x" throws with the offending node in the message.
				if (customPublicationCssNode !is ObjectNode) {
					throw IOException("JsonParser: Expected an object when parsing EpubReaderPublicationCustomCssOptions. Actual: $customPublicationCssNode")
				}

				EpubReaderPublicationCustomCssOptions.parse(customPublicationCssNode)
			}

			val elementWhitelistOptionsNode = node.get("elementWhitelistOptions")
			val elementWhitelistOptions = if (elementWhitelistOptionsNode == null) {
				EpubElementWhitelistOptions()
			} else {
				if (elementWhitelistOptionsNode !is ObjectNode) {
					throw IOException("JsonParser: Expected an object when parsing EpubElementWhitelistOptions. Actual: $elementWhitelistOptionsNode")
				}

				EpubElementWhitelistOptions.parse(elementWhitelistOptionsNode)
			}

			val enableMediaStreamingNode = node.get("enableMediaStreaming")
			val enableMediaStreaming = if (enableMediaStreamingNode == null) {
				false
			} else {
				enableMediaStreamingNode.asBoolean()
			}

			val fixedLayoutStyleOptionsNode = node.get("fixedLayoutStyleOptions")
			val fixedLayoutStyleOptions = if (fixedLayoutStyleOptionsNode == null) {
				EpubFixedLayoutStyleOptions()
			} else {
				if (fixedLayoutStyleOptionsNode !is ObjectNode) {
					throw IOException("JsonParser: Expected an object when parsing EpubFixedLayoutStyleOptions. Actual: $fixedLayoutStyleOptionsNode")
				}

				EpubFixedLayoutStyleOptions.parse(fixedLayoutStyleOptionsNode)
			}

			val mediaOverlayOptionsNode = node.get("mediaOverlayOptions")
			val mediaOverlayOptions = if (mediaOverlayOptionsNode == null) {
				EpubMediaOverlayOptions()
			} else {
				if (mediaOverlayOptionsNode !is ObjectNode) {
					throw IOException("JsonParser: Expected an object when parsing EpubMediaOverlayOptions. Actual: $mediaOverlayOptionsNode")
				}

				EpubMediaOverlayOptions.parse(mediaOverlayOptionsNode)
			}

			val pageCountEstimationAlgorithmNode = node.get("pageCountEstimationAlgorithm")
			val pageCountEstimationAlgorithm = if (pageCountEstimationAlgorithmNode == null) {
				EpubPageCountEstimationAlgorithm.FileSize()
			} else {
				if (pageCountEstimationAlgorithmNode !is ObjectNode) {
					throw IOException("JsonParser: Expected an object when parsing EpubPageCountEstimationAlgorithm. Actual: $pageCountEstimationAlgorithmNode")
				}

				// The match is exact and case-sensitive. "CHARACTERS" builds Character and
				// "FILE_SIZE" builds FileSize. A value such as "file_size" or "WORDS" reaches the
				// else branch and throws IOException naming the value.
				val typeValue = pageCountEstimationAlgorithmNode.get("type").asText()
				when (typeValue) {
					"CHARACTERS" -> EpubPageCountEstimationAlgorithm.Character.parse(pageCountEstimationAlgorithmNode)
					"FILE_SIZE" -> EpubPageCountEstimationAlgorithm.FileSize.parse(pageCountEstimationAlgorithmNode)
					else -> throw IOException("JsonParser: Unknown subtype value when parsing EpubPageCountEstimationAlgorithm: '$typeValue'")
				}
			}

			val preventDefaultContextMenuOnMediaElementsNode = node.get("preventDefaultContextMenuOnMediaElements")
			val preventDefaultContextMenuOnMediaElements = if (preventDefaultContextMenuOnMediaElementsNode == null) {
				false
			} else {
				preventDefaultContextMenuOnMediaElementsNode.asBoolean()
			}

			val reflowOptionsNode = node.get("reflowOptions")
			val reflowOptions = if (reflowOptionsNode == null) {
				EpubReflowOptions()
			} else {
				if (reflowOptionsNode !is ObjectNode) {
					throw IOException("JsonParser: Expected an object when parsing EpubReflowOptions. Actual: $reflowOptionsNode")
				}

				EpubReflowOptions.parse(reflowOptionsNode)
			}

			// Both remote-resource fields share the type EpubRemoteResourceOptions but are read
			// from separate keys. Neither falls back to the other, so a missing key gives a fresh
			// default even when the other key is present.
			val remoteResourcesNonScriptedDocumentsOptionsNode = node.get("remoteResourcesNonScriptedDocumentsOptions")
			val remoteResourcesNonScriptedDocumentsOptions = if (remoteResourcesNonScriptedDocumentsOptionsNode == null) {
				EpubRemoteResourceOptions()
			} else {
				if (remoteResourcesNonScriptedDocumentsOptionsNode !is ObjectNode) {
					throw IOException("JsonParser: Expected an object when parsing EpubRemoteResourceOptions. Actual: $remoteResourcesNonScriptedDocumentsOptionsNode")
				}

				EpubRemoteResourceOptions.parse(remoteResourcesNonScriptedDocumentsOptionsNode)
			}

			val remoteResourcesScriptedDocumentsOptionsNode = node.get("remoteResourcesScriptedDocumentsOptions")
			val remoteResourcesScriptedDocumentsOptions = if (remoteResourcesScriptedDocumentsOptionsNode == null) {
				EpubRemoteResourceOptions()
			} else {
				if (remoteResourcesScriptedDocumentsOptionsNode !is ObjectNode) {
					throw IOException("JsonParser: Expected an object when parsing EpubRemoteResourceOptions. Actual: $remoteResourcesScriptedDocumentsOptionsNode")
				}

				EpubRemoteResourceOptions.parse(remoteResourcesScriptedDocumentsOptionsNode)
			}

			val additionalLocatorUrlsNode = node.get("additionalLocatorUrls")
			val additionalLocatorUrls = if (additionalLocatorUrlsNode == null) {
				listOf()
			} else {
				// Each element is converted with asText without a type check. For example, ["a",
				// 3, true] becomes ["a", "3", "true"].
				additionalLocatorUrlsNode.map { it.asText() }
			}

			val clipboardOptionsNode = node.get("clipboardOptions")
			val clipboardOptions = if (clipboardOptionsNode == null) {
				ReaderPublicationClipboardOptions()
			} else {
				if (clipboardOptionsNode !is ObjectNode) {
					throw IOException("JsonParser: Expected an object when parsing ReaderPublicationClipboardOptions. Actual: $clipboardOptionsNode")
				}

				ReaderPublicationClipboardOptions.parse(clipboardOptionsNode)
			}

			// Unlike the nested options, a present value is not type-checked. A number such as 5
			// becomes the string "5".
			val defaultLocatorUrlNode = node.get("defaultLocatorUrl")
			val defaultLocatorUrl = if (defaultLocatorUrlNode == null) {
				null
			} else {
				defaultLocatorUrlNode.asText()
			}

			val preventDefaultContextMenuNode = node.get("preventDefaultContextMenu")
			val preventDefaultContextMenu = if (preventDefaultContextMenuNode == null) {
				false
			} else {
				preventDefaultContextMenuNode.asBoolean()
			}

			// The arguments are positional and must follow constructor order. Swapping two
			// adjacent Booleans, or the two EpubRemoteResourceOptions values, would still compile
			// but would silently assign the settings to the wrong properties.
			return EpubReaderPublicationOptions(allowDocumentScripting, customPublicationCss, elementWhitelistOptions, enableMediaStreaming, fixedLayoutStyleOptions, mediaOverlayOptions, pageCountEstimationAlgorithm, preventDefaultContextMenuOnMediaElements, reflowOptions, remoteResourcesNonScriptedDocumentsOptions, remoteResourcesScriptedDocumentsOptions, additionalLocatorUrls, clipboardOptions, defaultLocatorUrl, preventDefaultContextMenu)
		}

	}

}
