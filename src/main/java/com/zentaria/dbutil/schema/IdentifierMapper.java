package com.zentaria.dbutil.schema;

/**
 * Defines methods that together translate between local and database names.
 */
public interface IdentifierMapper {

    /**
     * CheckConstraint applies this to the result of toDatabaseName.
     */
    String quote(String identifier);

    String toDatabaseName(String localName);

    String toLocalName(String databaseName);
    
}
