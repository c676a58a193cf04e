/*
 * Holds four composable lambdas as shared singletons, each built once by composableLambdaInstance
 * with a fixed integer key and the tracked flag off, then cast to a plain function type.
 */
package com.nordador.mobilecashier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

public object ComposableSingletonsMemberCardActivityKt {
  /**
   * lambda_1 and lambda_2 take a RowScope receiver, like the button contents here, so they can
   * fill a row content slot.
   */
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-738292871, false,
      ComposableSingletonsMemberCardActivityKt1) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_2: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1698082128, false,
      ComposableSingletonsMemberCardActivityKt2) as Function3<RowScope, Composer, Int, Unit>

  /**
   * lambda_3 and lambda_4 take no receiver, only the Composer and Int that composable calls carry.
   */
  internal val lambda_3: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1661177385, false,
      ComposableSingletonsMemberCardActivityKt3) as Function2<Composer, Int, Unit>

  internal val lambda_4: Function2<Composer, Int, Unit> =
      composableLambdaInstance(946712356, false,
      ComposableSingletonsMemberCardActivityKt4) as Function2<Composer, Int, Unit>
}
