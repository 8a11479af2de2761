/*
 * Converts webMethods IData documents to and from protobuf messages, with one message descriptor
 * driving each conversion. Stream encode and decode get the descriptor from the bound NSRecord and
 * cache it in type. The gRPC entry points take it from a generated message. _encode walks the
 * IData keys and matches each to a field by its encoded name. It recurses into nested messages and
 * map fields, and bin-codes keys with no usable field into one length-delimited unknown field.
 * _decode walks the NSRecord's fields, converts values back to Java wrapper types, and restores
 * the bin-coded entries. isGrpcEncode, isGrpcDecode and the static debug flag are shared state
 * that each entry point sets and the deeper methods read.
 */
package com.wm.util.coder;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.EnumDescriptor;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.DynamicMessage.Builder;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntry;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;
import com.wm.data.BasicData;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Config;
import com.wm.util.JavaWrapperType;
import com.wm.util.JournalLogger;
import com.wm.util.Table;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Encoder/decoder implementation for ProtoBuf binary format.
 */
public class IDataProtoBufCoder extends IDataCoder {
	/**
	 * Level used to compute the debug flag and for coarse messages. Per-key messages log at
	 * traceLevel but are still gated by the same debug flag.
	 */
	static final int debugLevel = 1;
	static final int traceLevel = 5;

	/**
	 * Key field types whose map keys encodegRPCMapFields parses into an Integer from the IData key
	 * string.
	 */
	List<FieldDescriptor.Type> integerFieldDescriptorTypes = Arrays.asList(new FieldDescriptor.Type[] { FieldDescriptor.Type.INT32, FieldDescriptor.Type.UINT32, FieldDescriptor.Type.SINT32, FieldDescriptor.Type.FIXED32, FieldDescriptor.Type.SFIXED32 });

	/**
	 * Key field types whose map keys encodegRPCMapFields parses into a Long from the IData key
	 * string.
	 */
	List<FieldDescriptor.Type> longFieldDescriptorTypes = Arrays.asList(new FieldDescriptor.Type[] { FieldDescriptor.Type.INT64, FieldDescriptor.Type.UINT64, FieldDescriptor.Type.SINT64, FieldDescriptor.Type.FIXED64, FieldDescriptor.Type.SFIXED64 });

	/**
	 * 536870911 is the largest field number protobuf allows. _encode writes the bin-coded leftover
	 * IData under this number and _decode reads it back from the same number, so the two must
	 * match.
	 */
	public static final int UNKNOWN_FILDSET_ID = 536870911;

	/**
	 * Read from Config once per instance. When true, byte[] values for BYTES fields in a non-gRPC
	 * encode are wrapped by IDataBinCoder instead of being written raw.
	 */
	final boolean encodeByteArrayWithBinCoder = Config.getBooleanProperty(true, "watt.server.coder.protobuf.encodeByteArrayWithBinCoder");

	// flag to handle byte array for grpc only
	// default value is set to false for grpc server
	final boolean encodeGrpcByteArrayWithBinCoder = Config.getBooleanProperty(false, "watt.server.coder.protobuf.grpc.encodeByteArrayWithBinCoder");

	/**
	 * Static, so it is shared by every instance. Each public entry point refreshes it, and the
	 * private helpers rely on that refresh having happened.
	 */
	static boolean debug = JournalLogger.isLogEnabledDebugPlus(debugLevel, 1, 154);

	// fixed content type for the coder
	static final String ctype = "application/x-wmidataprotobuf";

	/* descriptor tied to this IS document type */
	private Descriptor type;

	// ProtoBuf support
	private NSRecord gNsr;

	/**
	 * Handed to every IDataBinCoder this coder creates for unknown fields and BYTES values.
	 */
	private ReferenceManager gRefMgr;

	/**
	 * Only stored and returned by the accessors. The encode and decode paths never read it.
	 */
	private boolean gEncodeUnkAsStr;

	/**
	 * Set by encode (false) and encodeGRPC (true). transformDataType reads it to choose which
	 * byte-array flag applies.
	 */
	private boolean isGrpcEncode = false;

	/**
	 * When true, _decode reads singular fields even if they were never set, and fills empty
	 * repeated fields with defaults. decode and decodeGRPC each overwrite it.
	 */
	private boolean isGrpcDecode = false;

	/**
	 * Create an IDataProtoBufCoder bound to a particular NS document
	 * 
	 * @param nsrecord
	 *            NSRecord representing a IS document
	 */
	public IDataProtoBufCoder(NSRecord nsrecord) {
		// Delegates with a fresh DefaultReferenceManager. The priority class loader stays null.
		this(nsrecord, new DefaultReferenceManager());
	}
	
	/**
	 * Create an IDataProtoBufCoder bound to a particular NS document
	 * using the supplied ClassLoader for loading classed during decoding.
	 * Default delegated loading will be used if thePriorityClassLoader is null.
	 * 
	 * @param nsrecord representing a IS document
	 * @param thePriorityClassLoader ClassLoader with priority for loading classes
	 */
	public IDataProtoBufCoder(NSRecord nsrecord, ClassLoader thePriorityClassLoader) {
		// Builds through the four-argument constructor so the loader is set after the main
		// constructor runs.
		this(nsrecord, thePriorityClassLoader, new DefaultReferenceManager());
	}

	/**
	 * Create an IDataProtoBufCoder bound to a particular NS document
	 * using the supplied ClassLoader for loading classed during decoding.
	 * Default delegated loading will be used if thePriorityClassLoader is null.
	 * 
	 * @param nsrecord representing a IS document
	 * @param thePriorityClassLoader ClassLoader with priority for loading classes
	 */
	public IDataProtoBufCoder(NSRecord nsrecord, ClassLoader thePriorityClassLoader, ReferenceManager rm) {
		// The two-argument constructor must run first, because it leaves priorityClassLoader
		// untouched and the next line then sets it.
		this(nsrecord, rm);
		this.setPriorityClassLoader(thePriorityClassLoader);
	}

	/**
	 * type starts null, so the first encode or decode resolves it from the NSRecord. isGrpcDecode
	 * keeps its field default of false.
	 */
	public IDataProtoBufCoder(NSRecord nsrecord, ReferenceManager rm) {
		gRefMgr = rm;
		gEncodeUnkAsStr = true;
		gNsr = nsrecord;
		type = null;
		isGrpcEncode = false;
	}

	/**
	 * Return the content type encoded by this formatter.
	 * 
	 * @return content type
	 */
	public String getContentType() {
		// The same fixed value for every instance, whatever the bound record.
		return ctype;
	}

	/**
	 * Check for forcing unknown data to stringable format for encoding/decoding. This attribute is ignored by this coder.
	 */
	public boolean getEncodeUnkAsString() {
		return gEncodeUnkAsStr;
	}

	/**
	 * Set forcing unknown data to stringable format for encoding/decoding. This attribute is ignored by this coder.
	 */
	public void setEncodeUnkAsString(boolean bVal) {
		gEncodeUnkAsStr = bVal;
	}

	/**
	 * Serialize the IData IS structure to protobuf binary format.
	 * 
	 * @param os place encoded data into this stream.
	 * @param data IData structure
	 * @throws InvalidDatatypeException
	 * @throws IOException
	 */
	public void encode(OutputStream os, IData data) throws IOException, InvalidDatatypeException {
		// Resetting the flag here makes byte[] handling follow the non-gRPC property, even if this
		// instance earlier served encodeGRPC.
		this.isGrpcEncode = false;

		// Refreshed on every call so logging changes take effect without recreating the coder.
		debug = JournalLogger.isLogEnabledDebugPlus(debugLevel, 1, 154);

		DynamicMessage.Builder builder = null;

		if (debug) {
			JournalLogger.logDebugPlus(debugLevel, 1, 154, "IDataProtoBufCoder:encode - BEGIN NSRecord:" + gNsr.getNSName());
		}

		// The descriptor is resolved once and cached. Later calls skip the NSRecord lookup, and a
		// record without a descriptor fails fast with ProtoBufException.
		if (this.type == null && gNsr != null) {
			this.type = gNsr.getProtoBufDescriptor();

			if (type == null)
				throw new ProtoBufException("com.wm.util.coder.resources.CoderExceptionBundle", CoderExceptionBundle.PROTOBUF_CODER_NO_DESCRIPTOR, gNsr.getNSName().getFullName(), CoderExceptionBundle.class.getClassLoader());
		}

		// a builder is needed on every call, also when the descriptor is already resolved
		if (type != null) {
			// A new builder per call keeps values from an earlier encode out of this message.
			builder = DynamicMessage.newBuilder(type);
		}

		_encode(builder, type, data);
		// buildPartial does not fail on unset required fields. The message is written with its
		// unknown field holding any bin-coded leftover keys.
		DynamicMessage msg = builder.buildPartial();
		msg.writeTo(os);
	}

	/**
	 * gRPC Encode support
	 */
	public GeneratedMessageV3 encodeGRPC(GeneratedMessageV3 msg, IData data) throws IOException {
		// Refreshed here because encodeGRPC is an entry point of its own.
		debug = JournalLogger.isLogEnabledDebugPlus(debugLevel, 1, 154);
		DynamicMessage dynamicMsg = null;
		Builder dynamicBuilder = null;
		com.google.protobuf.Message.Builder msgBuilder = null;

		if (debug) {
			JournalLogger.logDebugPlus(debugLevel, 1, 154, "IDataProtoBufCoder:encodeGRPC - BEGIN NSRecord:" + gNsr.getNSName());
		}

		// A null template message is returned as null, and nothing is encoded.
		if (msg != null) {
			// Overwrites the cached descriptor, so a later plain encode or decode on this instance
			// uses this message's descriptor instead of resolving it from the NSRecord.
			this.type = msg.getDescriptorForType();

			// The data is first encoded into a DynamicMessage of the same descriptor. mergeFrom
			// then copies it into the generated builder, so the result keeps the template's field
			// values. Singular fields set from the IData replace them, and repeated entries are
			// appended.
			dynamicMsg = DynamicMessage.getDefaultInstance(type);
			dynamicBuilder = dynamicMsg.toBuilder();
			msgBuilder = msg.toBuilder();
			this.isGrpcEncode = true;
			_encode(dynamicBuilder, this.type, data);
			dynamicMsg = dynamicBuilder.buildPartial();
			msgBuilder.mergeFrom(dynamicMsg);
			msg = (GeneratedMessageV3) msgBuilder.buildPartial();
		}
		return msg;
	}

	/**
	 * Makes a DynamicMessage with the same descriptor and contents by merging the generated
	 * message into an empty dynamic builder. A null input gives null.
	 */
	private DynamicMessage grpcToDynamicMessage(GeneratedMessageV3 v3msg) {
		DynamicMessage dynamicMsg = null;
		Builder dynamicBuilder = null;

		if (debug) {
			JournalLogger.logDebugPlus(debugLevel, 1, 154, "IDataProtoBufCoder:decodeGRPC - Convert To DynamicMessage start.");
		}

		if (v3msg != null) {
			Descriptor type = v3msg.getDescriptorForType();

			if (debug) {
				JournalLogger.logDebugPlus(debugLevel, 1, 154, "IDataProtoBufCoder:decodeGRPC - Convert To DynamicMessage for type:" + type.getFullName());
			}

			dynamicMsg = DynamicMessage.getDefaultInstance(type);
			dynamicBuilder = dynamicMsg.toBuilder();
			dynamicBuilder.mergeFrom(v3msg);
			dynamicMsg = dynamicBuilder.buildPartial();
		}
		return dynamicMsg;
	}

	/**
	 * Uses the incoming message's own descriptor for the top level and does not store it in type.
	 * Nested records are then decoded from DynamicMessage values produced by the conversion.
	 */
	public IData decodeGRPC(GeneratedMessageV3 msg) throws IOException {
		debug = JournalLogger.isLogEnabledDebugPlus(debugLevel, 1, 154);
		IData ret = null;
		DynamicMessage dynamicMsg = null;
		Builder dynamicBuilder = null;
		// Set before decoding so that _decode and setDefaultsForRepeatedFields emit proto defaults
		// for unset fields.
		this.isGrpcDecode = true;

		if (debug) {
			JournalLogger.logDebugPlus(debugLevel, 1, 154, "IDataProtoBufCoder:decodeGRPC - BEGIN NSRecord:" + gNsr.getNSName());
		}

		if (msg != null) {
			Descriptor type = msg.getDescriptorForType();
			dynamicMsg = grpcToDynamicMessage(msg);
			ret = _decode(this.gNsr, type, dynamicMsg);
		}

		return ret;
	}

	/**
	 * Retrieve the IS structure from protobuf binary format.
	 * 
	 * @param is an InputStream containing bytes produced by encode
	 * @throws InvalidDatatypeException
	 * @throws IOException
	 * @return IData structure
	 */

	public IData decode(InputStream is) throws IOException, InvalidDatatypeException {

		// Both limits are read from Config on every call. The defaults are a nesting depth of 256
		// and no practical size cap.
		int recursionLimit = Config.getIntProperty(256, "watt.server.protobuf.recursion.limit");
		int sizeLimit = Config.getIntProperty(Integer.MAX_VALUE, "watt.server.protobuf.size.limit");
		// Cleared so that only fields actually present are decoded, and no defaults are added.
		this.isGrpcDecode = false;
		debug = JournalLogger.isLogEnabledDebugPlus(debugLevel, 1, 154);

		IData ret = null;
		DynamicMessage msg = null;

		if (debug) {
			JournalLogger.logDebugPlus(debugLevel, 1, 154, "IDataProtoBufCoder:decode - BEGIN NSRecord:" + gNsr.getNSName());
		}

		// Same lazy resolution and caching of the descriptor as in encode.
		if (this.type == null && gNsr != null) {
			this.type = gNsr.getProtoBufDescriptor();
			if (type == null) {
				throw new ProtoBufException("com.wm.util.coder.resources.CoderExceptionBundle", CoderExceptionBundle.PROTOBUF_CODER_NO_DESCRIPTOR, gNsr.getNSName().getFullName(), CoderExceptionBundle.class.getClassLoader());
			}
		}

		if (this.type != null) {
			// the stream is parsed on every call, also when the descriptor is already resolved
			try {
				// A CodedInputStream is needed so the recursion and size limits apply while this
				// stream is parsed.
				CodedInputStream cis = CodedInputStream.newInstance(is);
				// Check for recursion limit threshold for this request
				cis.setRecursionLimit(recursionLimit);
				// Check for size limit threshold for this request
				cis.setSizeLimit(sizeLimit);
				// The default instance only supplies a parser bound to the descriptor.
				// parsePartialFrom tolerates missing required fields, and protobuf parse errors
				// are rethrown as IOException.
				msg = DynamicMessage.getDefaultInstance(type);
				Parser<DynamicMessage> msgParser = msg.getParserForType();
				msg = msgParser.parsePartialFrom(cis);
			} catch (InvalidProtocolBufferException e) {
				throw new IOException(e);
			}
			// _decode goes by the bound NSRecord's fields, so wire fields the record does not
			// declare are not copied into the result.
			ret = _decode(this.gNsr, type, msg);
		}
		return ret;
	}

	/**
	 * Encode the IData value into the builder; keys without a matching field
	 * descriptor are bin-coded into the unknown field set.
	 * 
	 * @throws IOException
	 */
	private void _encode(DynamicMessage.Builder builder, Descriptor type, Object value) throws IOException {

		// Fills builder from value, recursing for nested messages. ValuesCodable and StringCodable
		// values are unwrapped first. A null value writes nothing, and a value that is not IData
		// after unwrapping is only logged.
		if (debug && value != null) {
			JournalLogger.logDebugPlus(debugLevel, 1, 154, "IDataProtoBufCoder:_encode - for '" + value + "' class:" + value.getClass().getName());
		}
		if (value instanceof ValuesCodable) {
			{
				if (debug) {
					JournalLogger.logDebugPlus(debugLevel, 1, 154, "IDataProtoBufCoder:_encode - ValuesCodable class:" + value.getClass().getName());
				}
				value = ((ValuesCodable) value).getValues();
			}

		} else if (value instanceof StringCodable) {
			value = ((StringCodable) value).getValue();
		}

		// nothing to encode for a null value
		if (value == null) {
			if (debug) {
				JournalLogger.logDebugPlus(debugLevel, 1, 154, "IDataProtoBufCoder:_encode - wrote DT_NULL. value:'" + value);
			}
			return;
		}

		if (value instanceof IData) {

			// Created lazily on the first key that cannot go into a declared field. All such keys
			// collect here in the order they are met and are bin-coded once after the loop.
			IData unknownFldsData = null;
			IDataCursor unknownFldsIdc = null;
			IData id = (IData) value;
			IDataCursor idc = id.getCursor();

			while (idc.hasMoreData()) {
				idc.next();
				String key = idc.getKey();
				Object data = idc.getValue();
				boolean encoded = false;
				if (debug) {
					JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_encode - Key:" + key + " data:'" + data + "'");
				}

				// Table values are swapped for their items before the type checks below.
				if (data instanceof Table) {
					data = ((Table) data).getItems();
				}

				if (data instanceof IData) {// check for nested IData
					// Keys go through ProtobufUtil.encodeISName before lookup, the same mapping
					// _decode uses, so names round-trip.
					FieldDescriptor fieldDesc = type.findFieldByName(ProtobufUtil.encodeISName(key));
					if (fieldDesc == null) {
						if (debug) {
							JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_encode - Unspecified field:'" + key + "' and data: '" + data + "'");
						}
						if (unknownFldsData == null) {
							unknownFldsData = IDataFactory.create();
							unknownFldsIdc = unknownFldsData.getCursor();
						}
						unknownFldsIdc.insertAfter(key, data);
						encoded = true;
					} else if (fieldDesc.getType() == FieldDescriptor.Type.MESSAGE) {

						Descriptor nestedType = fieldDesc.getMessageType();
						DynamicMessage.Builder nestedBuilder = DynamicMessage.newBuilder(nestedType);
						// gRPC encoding for map
						if (fieldDesc.isRepeated() && fieldDesc.isMapField()) {
							// Map fields get the cursor itself, because encodegRPCMapFields reads
							// the current IData value from it and turns each entry into a
							// map-entry message.
							encodegRPCMapFields(fieldDesc, builder, idc);
							encoded = true;
						} else {
							// The nested IData is encoded recursively into its own builder.
							// buildPartial keeps missing required subfields from throwing.
							_encode(nestedBuilder, nestedType, data);
							builder.setField(fieldDesc, nestedBuilder.buildPartial());
							encoded = true;
						}
					}
				} else if (data instanceof IData[]) {// check for array of IData
					FieldDescriptor fieldDesc = type.findFieldByName(ProtobufUtil.encodeISName(key));

					if (fieldDesc == null) {
						if (debug) {
							JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_encode - Unspecified field:'" + key + "' and data: '" + data + "'");
						}
						if (unknownFldsData == null) {
							unknownFldsData = IDataFactory.create();
							unknownFldsIdc = unknownFldsData.getCursor();
						}
						unknownFldsIdc.insertAfter(key, data);
						encoded = true;
					} else if (fieldDesc.getType() == FieldDescriptor.Type.MESSAGE ) {
						Descriptor nestedType = fieldDesc.getMessageType();
						if( data != null && data.getClass().isArray()) {
							int length = Array.getLength(data);
							// if message is a repeated field and has any null value handle the situation as unspecified data field
							if(containsNullEntries(length, data)) {
								if (unknownFldsData == null) {
									unknownFldsData = IDataFactory.create();
									unknownFldsIdc = unknownFldsData.getCursor();
								}
								unknownFldsIdc.insertAfter(key, data);
								encoded = true;
							} else {
								// Each element becomes its own nested message, appended in array
								// order.
								for (int i = 0;i<length;i++) {
									Object repeatData = Array.get(data, i);
									// set the messagetype (nested) to builder, as it is type
									DynamicMessage.Builder nestedBuilder = DynamicMessage.newBuilder(nestedType);
									// process the data
									_encode(nestedBuilder, nestedType, repeatData);
									builder.addRepeatedField(fieldDesc, nestedBuilder.buildPartial());
									encoded = true;
								}
							}
						}
					}
				}
				// Catches everything not handled above: scalars, arrays, and IData or IData[]
				// under a field that is not a message.
				if (!encoded) {
					FieldDescriptor fieldDesc = type.findFieldByName(ProtobufUtil.encodeISName(key));
					// A null value, or a key with no field, falls to the else branch. So key=null
					// is kept in the unknown set rather than dropped.
					if (fieldDesc != null && data != null) {
						// An array sent to a repeated field is added element by element. An array
						// sent to a singular field goes to setField whole.
						if(data.getClass().isArray() && fieldDesc.isRepeated()) {
							int length = Array.getLength(data);
							Object[] repeatedData = new Object[length];
							boolean foundNull = containsNullEntries(length, data);
							// if message is a repeated field and has any null value handle the situation as unspecified data field
							if(foundNull) {
								if (debug) {
									JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_encode - repaeated Field contains null treat as Unspecified field:'" + key + "' and data: '" + data + "'");
								}
								if (unknownFldsData == null) {
									unknownFldsData = IDataFactory.create();
									unknownFldsIdc = unknownFldsData.getCursor();
								}
								unknownFldsIdc.insertAfter(key, data);
								// continue moves to the next key, because the array is already
								// stored in the unknown set.
								continue;
							}
							for (int i = 0; i < length ; i++) {
								// Each element is converted first. An IllegalArgumentException
								// from the builder, such as a String given to an INT32 field, is
								// rethrown as ProtoBufException naming the Java type, the key and
								// the record.
								repeatedData[i] = transformDataType(fieldDesc, key, Array.get(data, i));
								try	{
									builder.addRepeatedField(fieldDesc, repeatedData[i]);
								}
								catch (java.lang.IllegalArgumentException ie) {
									throw new ProtoBufException(
									        "com.wm.util.coder.resources.CoderExceptionBundle", 
									        CoderExceptionBundle.PROTOBUF_CODER_UNSUPPORTED_DATATYPE, 
									        new Object[] { 
									            fieldDesc.getJavaType(), 
									            key, 
									            gNsr.getNSName().getFullName(),
									            ie.toString() },
									        CoderExceptionBundle.class.getClassLoader());
								}
							}
						} else {

							// Same conversion as for repeated elements, then setField. A type
							// mismatch is reported the same way.
							data = transformDataType(fieldDesc, key, data);

							try	{
								builder.setField(fieldDesc, data);
							}
							catch (java.lang.IllegalArgumentException ie) {
								throw new ProtoBufException(
								        "com.wm.util.coder.resources.CoderExceptionBundle", 
								        CoderExceptionBundle.PROTOBUF_CODER_UNSUPPORTED_DATATYPE, 
								        new Object[] { 
								            fieldDesc.getJavaType(), 
								            key, 
								            gNsr.getNSName().getFullName(),
								            ie.toString() },
								        CoderExceptionBundle.class.getClassLoader());
							}
						}
					} else {
						// Reached when no field matches the key or the value is null. The pair is
						// kept verbatim for the bin-coded unknown field.
						if (debug) {
							JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_encode - Unspecified field:'" + key + "' and data: '" + data + "'");
						}
						if (unknownFldsData == null) {
							unknownFldsData = IDataFactory.create();
							unknownFldsIdc = unknownFldsData.getCursor();
						}
						unknownFldsIdc.insertAfter(key, data);
					}
				}
			}
			// Pack the unknownFields serialized as an IDataBinCoder into the dynamic builder's unknownFieldSet.
			if (unknownFldsData != null) {
				// All leftover keys are bin-coded as one IData and stored as a single
				// length-delimited value under UNKNOWN_FILDSET_ID.
				IDataBinCoder binCoder = new IDataBinCoder(this.priorityClassLoader,this.gRefMgr);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				binCoder.encode(bos, unknownFldsData);
				ByteString unknownFldData = ByteString.copyFrom(bos.toByteArray());
				
				UnknownFieldSet unknownFieldSet = UnknownFieldSet.newBuilder()
						.addField(UNKNOWN_FILDSET_ID, UnknownFieldSet.Field.newBuilder()
								.addLengthDelimited(unknownFldData)
								.build()
						)
						.build();
				// setUnknownFields replaces any unknown fields the builder already had.
				builder.setUnknownFields(unknownFieldSet);
				if (debug) {
					JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_encode - setting UnknownFields");
				}
			}
		} else {
			if (debug) {
				JournalLogger.logDebugPlus(debugLevel, 1, 154, "IDataProtoBufCoder:_encode - Not IData class:" + value.getClass().getName());
			}
		}

	}

	/**
	 * Always throws. The IOException text lists each field of the instance's cached descriptor as
	 * name [label, type, typeName], separated by commas and ending with a period.
	 */
	private void throwExceptionForNoFieldDescriptorFound(String key, Descriptor desc) throws IOException {
		String msg = "Unable to decode protobuf data: FieldDescriptor \"" + key + "\" not found. Defined fields: ";
		List<FieldDescriptor> list = type.getFields();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				FieldDescriptor f = list.get(i);
				String dname = f.getName();
				String dlabel = f.toProto().getLabel().toString();
				String dtype = f.toProto().getType().name();
				String dtypeName = f.toProto().getTypeName();
				msg += dname + " [" + dlabel + ", " + dtype + ", " + dtypeName + "]";
				if (i + 1 < list.size()) {
					msg += ", ";
				} else {
					msg += ".";
				}
			}
		}
		throw new IOException(msg);
	}

	/**
	 * Adapts Java values to what the field type accepts. Example: a Date for an INT64 field
	 * becomes its epoch milliseconds. Byte and Short widen to int only for INT32 fields, and
	 * Character becomes a String only for STRING fields. Other combinations pass through
	 * unchanged.
	 */
	private Object transformDataType(FieldDescriptor fieldDesc, String key, Object data) throws IOException {
		if (data != null && fieldDesc != null) {
			if (fieldDesc.getType() == FieldDescriptor.Type.INT64 && data instanceof java.util.Date) {
				data = ((java.util.Date) data).getTime();
				if (debug) {
					JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:transformDataType - java.util.Date field:'" + key + "' and data: '" + data + "'");
				}
			} else if (fieldDesc.getType() == FieldDescriptor.Type.STRING && data instanceof Character) {
				data = characterToString((Character) data);
				if (debug) {
					JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:transformDataType - Character field:'" + key + "' and data: '" + data + "'");
				}
			} else if (fieldDesc.getType() == FieldDescriptor.Type.INT32 && data instanceof Byte) {
				data = ((Byte) data).intValue();
				if (debug) {
					JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:transformDataType - Byte field:'" + key + "' and data: '" + data + "'");
				}
			} else if (fieldDesc.getType() == FieldDescriptor.Type.INT32 && data instanceof Short) {
				data = ((Short) data).intValue();
				if (debug) {
					JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:transformDataType - Short field:'" + key + "' and data: '" + data + "'");
				}
			} else if (fieldDesc.getType() == FieldDescriptor.Type.BYTES) {
				// ByteString is kept as is, byte[] follows the config flags, anything else is bin-coded
				if(data instanceof ByteString || data instanceof byte[]){
					// byte[] becomes either a bin-coded ByteString or a raw copy. isGrpcEncode
					// picks which config flag decides, and a ByteString is kept as it is.
					if (data instanceof byte[]) {
						if (this.isGrpcEncode) {
							data = this.encodeGrpcByteArrayWithBinCoder? encodeByteArrayWithBinCoder(key, data) :ByteString.copyFrom((byte[]) data);
						} else {
							// if no grpc the use the config property setting for byte array
							data = encodeByteArrayWithBinCoder? encodeByteArrayWithBinCoder(key, data):ByteString.copyFrom((byte[])data );
						}
					}	
				}
				else {
					// encode with binary coder
					data = encodeByteArrayWithBinCoder(key, data);
				}

			} else if (fieldDesc.getType() == FieldDescriptor.Type.ENUM) {
				EnumDescriptor enumDescriptor = fieldDesc.getEnumType();
				// Enum values are matched by the name from toString(). An unmatched name leaves
				// the original value, which then goes to the builder unchanged.
				EnumValueDescriptor enumValueDescriptor = enumDescriptor.findValueByName(data.toString());
				data = enumValueDescriptor != null ? enumValueDescriptor : data;
			}
		}
		return data;
	}

	/**
	 * Wraps the value in a one-entry IData under key before bin-coding. _decode relies on this,
	 * because it looks the bin-decoded value up by the field name.
	 */
	private ByteString encodeByteArrayWithBinCoder(String key, Object data) throws InvalidDatatypeException, IOException {
		if (debug) {
			JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:transformDataType - Byte[] field:'" + key + " as IDataBinCoded data");
		}

		IData idat = BasicData.create();
		IDataCursor idc2 = idat.getCursor();
		idc2.insertAfter(key, data);
		// The cursor is released before the IData is handed to the bin coder.
		idc2.destroy();
		IDataBinCoder binCoder = new IDataBinCoder(this.priorityClassLoader,this.gRefMgr);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		binCoder.encode(bos, idat);
		return ByteString.copyFrom(bos.toByteArray());
	}

	/**
	 * Builds the result from nsr's field list. Each field is read from its matching descriptor
	 * field, or, when unset or undeclared, from the bin-coded unknown set. Leftover unknown keys
	 * are appended at the end. A null nsr returns an empty IData.
	 */
	private IData _decode(NSRecord nsr, Descriptor type, DynamicMessage msg) throws IOException {

		IData unknownFieldSetIData = null;
		IDataCursor ufsCursor = null;

		// Collects the entries of one map field across its repeated MapEntry values. It is
		// replaced by a fresh IData after each map field is inserted.
		IData mapData = IDataFactory.create();
		if (debug) {
			JournalLogger.logDebugPlus(debugLevel, 1, 154, "IDataProtoBufCoder:_decode - type:" + type.getName());
		}

		// Unpacking the unknownFieldSet from the message.
		// Expecting entry in the unkowneFieldSet at field number UNKNOWN_FIELDSET_ID
		UnknownFieldSet unknownFields = msg.getUnknownFields();
		if (unknownFields != null) {
			// Only the first length-delimited value under this field number is decoded, matching
			// the single value _encode writes.
			UnknownFieldSet.Field unknownField = unknownFields.getField(UNKNOWN_FILDSET_ID);
			if (unknownField != null && unknownField.getLengthDelimitedList().size() > 0) {
				ByteString unknownByteData = unknownField.getLengthDelimitedList().get(0);
				IDataBinCoder binCoder = new IDataBinCoder(this.priorityClassLoader,this.gRefMgr);
				unknownFieldSetIData = binCoder.decodeFromBytes(unknownByteData.toByteArray());
				if (unknownFieldSetIData != null) {
					ufsCursor = unknownFieldSetIData.getCursor();
					if (debug) {
						JournalLogger.logDebugPlus(debugLevel, 1, 154, "IDataProtoBufCoder:_decode - Unknown Fields IDataBinCoder decoded - type:" + type.getName());
					}
				}
			}
		}

		IData ret = IDataFactory.create();
		IDataCursor idc = ret.getCursor();
		// Fields not declared in the record are never read from the message, so the record alone
		// decides which keys appear, plus any unknown-set leftovers.
		if (nsr != null) {

			// for each NSField in this record...
			for (NSField nsf : nsr.getFields()) {
				String fname = nsf.getName();

				int fieldType = nsf.getType();
				int jwt = nsf.getJavaWrapperType();

				Class jwtClass = IData.class;
				// map the field type and java wrapper type to the value class
				if (fieldType == 3) {
					switch (jwt) {
					case JavaWrapperType.JAVA_TYPE_BOOLEAN:
						jwtClass = Boolean.class;
						break;

					case JavaWrapperType.JAVA_TYPE_BYTE:
						jwtClass = Byte.class;
						break;

					case JavaWrapperType.JAVA_TYPE_CHARACTER:
						jwtClass = Character.class;
						break;

					case JavaWrapperType.JAVA_TYPE_DOUBLE:
						jwtClass = Double.class;
						break;

					case JavaWrapperType.JAVA_TYPE_FLOAT:
						jwtClass = Float.class;
						break;

					case JavaWrapperType.JAVA_TYPE_INTEGER:
						jwtClass = Integer.class;
						break;

					case JavaWrapperType.JAVA_TYPE_LONG:
						jwtClass = Long.class;
						break;

					case JavaWrapperType.JAVA_TYPE_SHORT:
						jwtClass = Short.class;
						break;

					case JavaWrapperType.JAVA_TYPE_DATE:
						jwtClass = Date.class;
						break;

					case JavaWrapperType.JAVA_TYPE_byte_ARRAY:
						jwtClass = byte[].class;
						break;

					case JavaWrapperType.JAVA_TYPE_BIG_DECIMAL:
						jwtClass = BigDecimal.class;
						break;

					case JavaWrapperType.JAVA_TYPE_BIG_INTEGER:
						jwtClass = BigInteger.class;
						break;

					default:
						jwtClass = Object.class;
					}
				}
				else if (fieldType == 1)
					jwtClass = String.class;
				else if (fieldType == 2)
					jwtClass = IData.class;
				else
					jwtClass = IData.class;

				// The same encodeISName mapping as on encode, so the lookup finds the field
				// written for this key.
				Descriptors.FieldDescriptor fdesc = type.findFieldByName(ProtobufUtil.encodeISName(fname));
				if (fdesc != null) {
					if (debug) {
						JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - Found field:" + fname);
					}
					if (fdesc.isRepeated()) {
						int count = msg.getRepeatedFieldCount(fdesc);
						// With no entries on the wire, the value comes from the unknown set when
						// one was decoded, as for empty or null-containing arrays. Defaults are
						// used only when there was no unknown set at all.
						if (count == 0) {
							if (ufsCursor != null) {
								if (ufsCursor.first(fname)) {
									idc.insertAfter(fname, ufsCursor.getValue());
									if (debug) {
										JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - Insert Repeating in IData from unknownFieldSet fname:'" + fname + "' and value:'" + ufsCursor.getValue() + "'");
									}
									// Removing the entry stops the leftover loop below from adding
									// the same key a second time.
									ufsCursor.delete();
								}
							} else {
								setDefaultsForRepeatedFields(isGrpcDecode, fdesc, idc, fname, jwtClass);
							}
						} else {
							Object o = msg.getRepeatedField(fdesc, 0);
							if (debug) {
								JournalLogger.logDebugPlus(debugLevel, 1, 154, "IDataProtoBufCoder:_decode - Repeating:" + o.getClass().getName() + " repeats:" + count);
							}
							// The array has the declared wrapper class, so each converted element
							// must be assignment-compatible with it.
							Object repeatedObject = Array.newInstance(jwtClass != null ? jwtClass : o.getClass(), count);
							for (int i = 0; i < count; i++) {
								o = msg.getRepeatedField(fdesc, i);
								// Date fields travel as INT64 epoch milliseconds, as written by
								// transformDataType.
								if (jwtClass == Date.class) {
									// convert long to java.util.Date
									o = new java.util.Date((Long) o);
									if (debug) {
										JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - Date fname:'" + fname + "' and value:'" + o + "'");
									}
								} else if (jwtClass == Character.class) { // convert to java.lang.Character
									o = stringToCharacter((String) o);
									if (debug) {
										JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - Character fname:'" + fname + "' and value:'" + o + "'");
									}
								} else if (jwtClass == Byte.class) { // convert to java.lang.Byte
									// The narrowing cuts off high bits. Example: a wire value of
									// 300 becomes the byte 44.
									o = ((Integer) o).byteValue();
									if (debug) {
										JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - Byte fname:'" + fname + "' and value:'" + o + "'");
									}
								} else if (jwtClass == Short.class) { // convert to java.lang.Short
									o = ((Integer) o).shortValue();
									if (debug) {
										JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - Short fname:'" + fname + "' and valule:'" + o + "'");
									}
								} else if (jwtClass == IData.class) {
									// to check for Map Entry for gRPC and decode .
									if (o instanceof MapEntry) {
										decodegRPCMapFields(o, mapData, fdesc);
									} else if (o instanceof Message && nsf instanceof NSRecord) // nested
																								// _decode
																								// on
																								// complex
																								// NSRecordRefs
									{
										// A nested record is decoded recursively against the
										// field's NSRecord, using the element message's own
										// descriptor.
										Descriptor fieldtype = ((Message) o).getDescriptorForType();
										// convert a generated gRPC message to a DynamicMessage first
										if (o instanceof GeneratedMessageV3 && nsf instanceof NSRecord) {
											o = grpcToDynamicMessage((GeneratedMessageV3) o);
										}
										o = _decode((NSRecord) nsf, fieldtype, (DynamicMessage) o);
									}
								}
								// BYTES values are first tried as IDataBinCoder data. Any decode
								// failure is swallowed, and the raw byte[] is used instead.
								if (o instanceof ByteString) {// if
																// encoded before
									IDataBinCoder binCoder = new IDataBinCoder(this.priorityClassLoader,this.gRefMgr);
									IData idat = null;
									try {
										idat = binCoder.decodeFromBytes(((ByteString) o).toByteArray());
									}catch (java.lang.Throwable t) {
										if (debug) {
											JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder: decode failure: " + t);
										}
									}

									if (idat == null) {
										// process as byte array.
										o = ((ByteString) o).toByteArray();
										if (debug) {
											JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - Repeated ByteString fname:'" + fname + "' and value:'" + o + "'");
										}
									} else {
										IDataCursor idc2 = idat.getCursor();
										idc2.first(fname);
										// as for a single value: without a value under the field name, keep the raw bytes
										o = idc2.getValue() != null ? idc2.getValue() : ((ByteString) o).toByteArray();
										idc2.destroy();
										if (debug) {
											JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - Repreated IDataBincoder fname:'" + fname + "' and value:'" + o + "'");
										}
									}

								}

								// Enum values are returned to the IData as their names, the form
								// transformDataType accepts on encode.
								if (o instanceof EnumValueDescriptor) {
								    o = ((EnumValueDescriptor)o).getName();
								    if (debug) {
										JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - enum fname:'" + fname + "' and value:'" + o + "'");
									}
								}

								if (!(o instanceof MapEntry))
									Array.set(repeatedObject, i, o);
							}

							// o holds the last element here, so a map field is recognised by its
							// last entry, and the collected mapData is inserted instead of the
							// array.
							if (!(o instanceof MapEntry))
								idc.insertAfter(fname, repeatedObject);
							else {
								idc.insertAfter(fname, mapData);
								mapData.getCursor().delete();
								mapData = IDataFactory.create();
							}

						}
					} else {
						// For gRPC, unset singular fields are still read, giving proto defaults
						// such as 0, an empty string or a default nested message. Binary decode
						// reads only fields present on the wire.
						if ((this.isGrpcDecode || msg.hasField(fdesc))) {
							Object o = msg.getField(fdesc);
							if (o != null) {
								if (jwtClass == Date.class) {
									// convert long to java.util.Date
									o = new java.util.Date((Long) o);
									if (debug) {
										JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - Date fname:'" + fname + "' and value:'" + o + "'");
									}
								} else if (jwtClass == Character.class) { // convert to java.lang.Character
									o = stringToCharacter((String) o);
									if (debug) {
										JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - Character fname:'" + fname + "' and value:'" + o + "'");
									}
								} else if (jwtClass == Byte.class) { // convert to java.lang.Byte
									o = ((Integer) o).byteValue();
									if (debug) {
										JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - Byte fname:'" + fname + "' and value:'" + o + "'");
									}
								} else if (jwtClass == Short.class) { // convert to java.lang.Short
									o = ((Integer) o).shortValue();
									if (debug) {
										JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - Short fname:'" + fname + "' and value:'" + o + "'");
									}
								}

								if (o instanceof EnumValueDescriptor) {
                                  o = ((EnumValueDescriptor)o).getName();
                                  if (debug) {
                                      JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - enum on repeated field fname:'" + fname + "' and value:'" + o + "'");
                                  }
								}

								// Only DynamicMessage values are recursed into. The gRPC path
								// converted the whole message first, so its nested values are
								// dynamic as well.
								if (o instanceof DynamicMessage && nsf instanceof NSRecord) {// nested
																								// _decode
																								// on
																								// complex
																								// NSRecordRefs
									o = _decode((NSRecord) nsf, ((DynamicMessage) o).getDescriptorForType(), (DynamicMessage) o);
								}
								// Same bin-decode attempt as for repeated fields, with raw bytes
								// as the fallback.
								if (o instanceof ByteString) {// if encoded before
									IDataBinCoder binCoder = new IDataBinCoder(this.priorityClassLoader,this.gRefMgr);
									IData idat = null;
									try {
										idat = binCoder.decodeFromBytes(((ByteString) o).toByteArray());
									}catch (java.lang.Throwable t) {
										if (debug) {
											JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder: decode failure: " + t);
										}
									}

									if (idat == null) {
										// process as byte array.
										o = ((ByteString) o).toByteArray();
										if (debug) {
											JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - ByteString fname:'" + fname + "' and value:'" + o + "'");
										}
									} else {
										IDataCursor idc2 = idat.getCursor();
										idc2.first(fname);
										// plain bytes may look like IDataBinCoder data; without a value
										// under the field name, fall back to the raw bytes
										if (idc2.getValue() != null) {
											o = idc2.getValue();
										} else {
											o = ((ByteString) o).toByteArray();
										}
										idc2.destroy();
										if (debug) {
											JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - IDataBincoder fname:'" + fname + "' and value:'" + o + "'");
										}
									}

								}
								if (debug) {
									JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - Insert in IData fname:'" + fname + "' and value:'" + o + "'");
								}
								idc.insertAfter(fname, o);
							}
						} else {
							// An unset singular field is looked up in the unknown set, where
							// _encode stores null values and unmatched types.
							if (ufsCursor != null && ufsCursor.first(fname)) {
								idc.insertAfter(fname, ufsCursor.getValue());
								if (debug) {
									JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - Insert in IData from unknownFieldSet fname:'" + fname + "' and value:'" + ufsCursor.getValue() + "'");
								}
								ufsCursor.delete();
							}
						}
					}
				} else {
					if (debug) {
						JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - Descriptor not found field:" + fname);
					}
					// A record field with no descriptor field can only come from the unknown set.
					if (ufsCursor != null && ufsCursor.first(fname)) {
						idc.insertAfter(fname, ufsCursor.getValue());
						if (debug) {
							JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - Insert in IData from unknownFieldSet fname:'" + fname + "' and value:'" + ufsCursor.getValue() + "'");
						}
						ufsCursor.delete();
					}
				}
			} // ...for each NSField in this record...

			if (ufsCursor != null) {
				// Move the key/values still left in the unknownFieldSet into the result,
				// placed before _env if present, otherwise at the end.
				ufsCursor.home();
			
				// Positioning before _env keeps that key last when leftover keys are added.
				if (idc.first("_env")) {
					idc.previous();
				} else {
					idc.last();
				}
				while (ufsCursor.hasMoreData()) {
					ufsCursor.next();
					String key = ufsCursor.getKey();
					Object o = ufsCursor.getValue();
					if (debug) {
						JournalLogger.logDebugPlus(traceLevel, 1, 154, "IDataProtoBufCoder:_decode - Unknown Field:'" + key + "' and value:'" + o + "'");
					}
					idc.insertAfter(key, o);
				}
				// The leftover cursor is released once all remaining entries are copied.
				ufsCursor.destroy();
			}
			
		} else {
			if (debug) {
				// Without a record nothing is copied, and the empty IData is returned.
				JournalLogger.logDebugPlus(debugLevel, 1, 154, "IDataProtoBufCoder:_decode - No NSRecord for:" + type.getName());
			}
		}

		return ret;
	}

	/**
	 * Passed to every IDataBinCoder created here, for loading classes while decoding bin-coded
	 * values.
	 */
	private ClassLoader priorityClassLoader;

	public ClassLoader getPriorityClassLoader() {
		return this.priorityClassLoader;
	}

	public void setPriorityClassLoader(ClassLoader priorityClassLoader) {
		this.priorityClassLoader = priorityClassLoader;
	}

	/**
	 * Null or empty gives null. Otherwise only the first character is kept, so "abc" decodes to
	 * 'a'.
	 */
	protected Character stringToCharacter(String value) {
		if (value == null)
			return null;

		if (value.length() < 1)
			return null;

		return value.charAt(0);
	}

	/**
	 * A null Character encodes as the empty string, which stringToCharacter turns back into null.
	 */
	protected String characterToString(Character value) {
		if (value == null) {
			return "";
		}
		return value.toString();
	}

	/**
	 * True when any element is null, or when the array is empty but non-null. Example: String[0]
	 * gives true and [x, null] gives true, so _encode stores both in the unknown set.
	 */
	protected boolean containsNullEntries(int length, Object data) {
		boolean foundNull = false;
		if ((length == 0) & (data != null) ) {
			// an empty array is treated like one with null entries
			foundNull = true;
		}
		for (int i = 0; i < length; i++) {
			Object repeatedData = Array.get(data, i);
	        if ( repeatedData == null ) {
	        	foundNull = true;
	        	break;
	        }
		}
		return foundNull;
	}

	private void decodegRPCMapFields(Object o, IData mapData, FieldDescriptor fieldDescriptor) {
		// The value comes from the entry as received. The check below looks at the second field of
		// the entry descriptor, which is the value field.
		Object mapValue = ((MapEntry<Object, Object>) o).getValue();
		/*
		 * if the map value is an enum, resolve its number to the enum value's name, else keep the value as received.
		 */
		if (((MapEntry<Object, Object>) o).getDescriptorForType().getFields().get(1).getType() == FieldDescriptor.Type.ENUM) {
			// The value's string form is parsed as an int enum number and resolved to its name.
			// findValueByNumberCreatingIfUnknown gives a name even for numbers the enum does not
			// declare.
			mapValue = ((MapEntry<Object, Object>) o).getDescriptorForType().getFields().get(1).getEnumType().findValueByNumberCreatingIfUnknown(Integer.parseInt(((MapEntry<Object, Object>) o).getValue().toString())).getName();
		}

		IDataCursor mapCursor = mapData.getCursor();
		mapCursor.last();
		// Entries are appended at the end with the key's string form, so they keep their wire
		// order.
		mapCursor.insertAfter(((MapEntry<Object, Object>) o).getKey().toString(), mapValue);
		mapCursor.destroy();
	}

	/*
	 * Method encodegRPCMapFields:- to encode the map fields for gRPC
	 */

	private void encodegRPCMapFields(FieldDescriptor fieldDesc, DynamicMessage.Builder builder, IDataCursor idc) throws IOException {

		// set the messagetype (nested) to builder, as it is type
		Descriptor nestedType = fieldDesc.getMessageType();

		// get the IData object from IDataCursor
		IData iData = IDataUtil.getIData(idc);
		// Reads the IData at the caller's cursor and adds one map-entry message to the repeated
		// field for each of its keys.
		IDataCursor idataCusrsor = iData.getCursor();
		Object mapValue = null;

		if (iData != null) {
			// The key type is looked up for each entry. Example: key "42" becomes Integer 42 for
			// INT32 and Long 42 for INT64, and stays the String "42" for STRING. A non-numeric key
			// for a numeric type throws NumberFormatException, and Boolean.parseBoolean turns any
			// text other than "true" into false.
			while (idataCusrsor.next()) {
				FieldDescriptor.Type fielsDescType = nestedType.findFieldByName("key").getType();
				Object keys = null;

				Object mapkey = idataCusrsor.getKey();
				mapValue = idataCusrsor.getValue();

				if (longFieldDescriptorTypes.contains(fielsDescType)) // as long is a primitive type
				{
					keys = Long.parseLong(mapkey.toString());
				} else if (integerFieldDescriptorTypes.contains(fielsDescType)) // as Integer is a primitive type
				{
					keys = Integer.parseInt(mapkey.toString());
				} else if (nestedType.findFieldByName("key").getType() == FieldDescriptor.Type.BOOL) { // as boolean is a primitive type
					keys = Boolean.parseBoolean(mapkey.toString());
				}

				/*
				 * if the map field contains enums, get the EnumValue Descriptor.
				 * else get the values as is.
				 */
				if (fieldDesc.getMessageType().getFields().get(1).getType() == FieldDescriptor.Type.ENUM) {

					// Enum values are looked up by name. An unknown name is rejected with
					// ProtoBufException instead of being sent as a raw value.
					EnumDescriptor enumDescriptor = fieldDesc.getMessageType().getFields().get(1).getEnumType();
					EnumValueDescriptor enumValueDescriptor = enumDescriptor.findValueByName(idataCusrsor.getValue().toString());
					if (enumValueDescriptor == null) {
						throw new ProtoBufException("com.wm.util.coder.resources.CoderExceptionBundle", CoderExceptionBundle.PROTOBUF_CODER_UNSUPPORTED_DATATYPE,
								new Object[] { FieldDescriptor.JavaType.ENUM, idataCusrsor.getKey(), gNsr.getNSName().getFullName(), "unknown enum value " + idataCusrsor.getValue() },
								CoderExceptionBundle.class.getClassLoader());
					}
					mapValue = enumValueDescriptor;

				}
				// build() is used here, not buildPartial. Each entry carries the parsed key, or
				// the original key string when no parse applied.
				DynamicMessage mapEntry = DynamicMessage.newBuilder(nestedType).setField(nestedType.findFieldByName("key"), keys != null ? keys : mapkey).setField(nestedType.findFieldByName("value"), mapValue).build();

				// add map entry at the repeated field.
				builder.addRepeatedField(fieldDesc, mapEntry);
			}
		}
	}
	
	/**
	 * Sets up defaults for repeated fields.
	 * For non map fields: will add default "empty array" in IData. 
	 * For map fields: will add default "empty IData" in IData.
	 * @param isgRPCDecode
	 * @param fdesc
	 * @param idc
	 * @param fname
	 * @param fieldType
	 */
	private void setDefaultsForRepeatedFields(boolean isgRPCDecode, FieldDescriptor fdesc, IDataCursor idc, String fname, Class fieldType) {
		// Only gRPC decode adds defaults: a map field gets an empty IData, and a repeated field
		// gets a zero-length array of fieldType such as String[0]. Binary decode leaves the key
		// absent.
		if (isgRPCDecode) {
			if (fdesc.isMapField()) {
				IData emptyData = IDataFactory.create();
				idc.insertAfter(fname, emptyData);
			}
			else {
				Object arrayObject = Array.newInstance(fieldType, 0);
				idc.insertAfter(fname, arrayObject); 
			}
		}
	}
}
