package sync.kony.com.syncv2library.Android.ObjectModel;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

import java.util.Map;

/**
 * An offline object: its fully qualified name and the data types of its attributes.
 */
public class ObjectMetadata {

    private final String fullyQualifiedName;

    private final Map<String, ObjectAttributeDataType> attributeTypes;

    public ObjectMetadata(String fullyQualifiedName, Map<String, ObjectAttributeDataType> attributeTypes) {
        this.fullyQualifiedName = fullyQualifiedName;
        this.attributeTypes = attributeTypes;
    }

    public String getFullyQualifiedName() {
        return fullyQualifiedName;
    }

    /**
     * STRING for an attribute whose type is not known.
     */
    public ObjectAttributeDataType getAttributeDataType(String attribute) {
        ObjectAttributeDataType type = attributeTypes.get(attribute);
        return type != null ? type : ObjectAttributeDataType.STRING;
    }
}
