#include "storage.hpp"

#include "core.hpp"

#include <mutex>
#include <set>
#include <sqlite3.h>
#include <stdexcept>

namespace brisatia::db {
namespace {

std::recursive_mutex gMutex;
sqlite3* gDb = nullptr;
std::string gPath;
std::set<std::string> gTables;

void check(int code, const char* what) {
    if (code != SQLITE_OK && code != SQLITE_DONE && code != SQLITE_ROW) {
        throw std::runtime_error(std::string(what) + ": " + (gDb ? sqlite3_errmsg(gDb) : "no database"));
    }
}

// The open database of the current store path; reopened when the core is initialized elsewhere.
sqlite3* database() {
    std::string path = core::storePath().empty() ? ":memory:" : core::storePath() + "/brisatia.db";
    if (gDb != nullptr && path == gPath) return gDb;
    if (gDb != nullptr) sqlite3_close(gDb);
    gTables.clear();
    gPath = path;
    check(sqlite3_open(path.c_str(), &gDb), "open");
    return gDb;
}

void ensure(const char* table) {
    database();  // first: opening another store's database forgets the tables made so far
    if (gTables.count(table)) return;
    std::string sql = std::string("CREATE TABLE IF NOT EXISTS ") + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, doc TEXT NOT NULL)";
    check(sqlite3_exec(database(), sql.c_str(), nullptr, nullptr, nullptr), "create");
    gTables.insert(table);
}

struct Statement {
    sqlite3_stmt* stmt = nullptr;
    Statement(const std::string& sql, const std::vector<json>& values) {
        check(sqlite3_prepare_v2(database(), sql.c_str(), -1, &stmt, nullptr), "prepare");
        for (size_t i = 0; i < values.size(); i++) {
            const json& v = values[i];
            int at = static_cast<int>(i + 1);
            if (v.is_boolean()) sqlite3_bind_int(stmt, at, v.get<bool>() ? 1 : 0);
            else if (v.is_number_integer()) sqlite3_bind_int64(stmt, at, v.get<int64_t>());
            else if (v.is_number()) sqlite3_bind_double(stmt, at, v.get<double>());
            else if (v.is_string()) sqlite3_bind_text(stmt, at, v.get_ref<const std::string&>().c_str(), -1, SQLITE_TRANSIENT);
            else sqlite3_bind_text(stmt, at, v.dump().c_str(), -1, SQLITE_TRANSIENT);
        }
    }
    ~Statement() { sqlite3_finalize(stmt); }
    bool step() {
        int code = sqlite3_step(stmt);
        check(code, "step");
        return code == SQLITE_ROW;
    }
};

}  // namespace

std::string field(const std::string& key) { return "json_extract(doc, '$." + key + "')"; }

int64_t insert(const char* table, json record) {
    std::lock_guard<std::recursive_mutex> lock(gMutex);
    ensure(table);
    Statement(std::string("INSERT INTO ") + table + " (doc) VALUES ('{}')", {}).step();
    int64_t id = sqlite3_last_insert_rowid(database());
    if (!record["id"].is_string()) record["id"] = id;  // the download queue names its items itself
    Statement(std::string("UPDATE ") + table + " SET doc = ? WHERE id = ?", {record.dump(), id}).step();
    return id;
}

namespace {

std::vector<std::pair<int64_t, json>> rows(const char* table, const std::string& where, const std::vector<json>& values, const std::string& order) {
    ensure(table);
    Statement statement(std::string("SELECT id, doc FROM ") + table + " WHERE " + where + " ORDER BY " + order, values);
    std::vector<std::pair<int64_t, json>> result;
    while (statement.step()) {
        result.emplace_back(sqlite3_column_int64(statement.stmt, 0),
                            json::parse(reinterpret_cast<const char*>(sqlite3_column_text(statement.stmt, 1))));
    }
    return result;
}

}  // namespace

std::vector<json> query(const char* table, const std::string& where, const std::vector<json>& values, const std::string& order) {
    std::lock_guard<std::recursive_mutex> lock(gMutex);
    std::vector<json> records;
    for (auto& row : rows(table, where, values, order)) records.push_back(std::move(row.second));
    return records;
}

json first(const char* table, const std::string& where, const std::vector<json>& values, const std::string& order) {
    std::vector<json> records = query(table, where, values, order + " LIMIT 1");
    return records.empty() ? json::object() : records[0];
}

void remove(const char* table, const std::string& where, const std::vector<json>& values) {
    std::lock_guard<std::recursive_mutex> lock(gMutex);
    ensure(table);
    Statement(std::string("DELETE FROM ") + table + " WHERE " + where, values).step();
}

void set(const char* table, const std::string& where, const std::vector<json>& values, const std::string& key, const json& value) {
    std::lock_guard<std::recursive_mutex> lock(gMutex);
    for (auto& [id, record] : rows(table, where, values, "id")) {
        record[key] = value;
        Statement(std::string("UPDATE ") + table + " SET doc = ? WHERE id = ?", {record.dump(), id}).step();
    }
}

void close() {
    std::lock_guard<std::recursive_mutex> lock(gMutex);
    if (gDb != nullptr) sqlite3_close(gDb);
    gDb = nullptr;
    gTables.clear();
}

}  // namespace brisatia::db
