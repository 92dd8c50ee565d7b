// The core's local tables: one SQLite database under the store path of InitializationData, one
// table per record kind, each row the record as a JSON document (queried with SQLite's JSON functions).
#pragma once

#include "jni_support.hpp"

#include <vector>

namespace brisatia::db {

// "json_extract(doc, '$.<key>')", for where and order clauses.
std::string field(const std::string& key);
// Adds the record and returns its new id, which is also written into the record.
int64_t insert(const char* table, json record);
// Records matching a where clause (values bound as parameters), in the given order.
std::vector<json> query(const char* table, const std::string& where, const std::vector<json>& values,
                        const std::string& order = "id");
// The first match, or the empty record {} (id 0 once translated) when there is none.
json first(const char* table, const std::string& where, const std::vector<json>& values, const std::string& order = "id");
void remove(const char* table, const std::string& where, const std::vector<json>& values);
// Sets one key of every matching record.
void set(const char* table, const std::string& where, const std::vector<json>& values, const std::string& key, const json& value);
// Closes the database; the next use opens the one of the store path then in force.
void close();

}  // namespace brisatia::db
