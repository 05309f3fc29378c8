/*
 * List bean subtype with no fields of its own.
 */
package com.melnera.chameleonmuseum.ui.item.model

import com.zenmetor.recyceler.list.KKBean

class SquadOrderItemBean : KKBean()
