/*
 * Three archive kinds, with UNKNOWN for anything not ZIP or SEVEN_Z.
 */
package com.ralmelin.spacelens.data.archive

enum class ArchiveType { ZIP, SEVEN_Z, UNKNOWN }
