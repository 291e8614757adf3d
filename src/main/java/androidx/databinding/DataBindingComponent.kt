package androidx.databinding

/** Made per app by the data binding compiler; this app has no binding adapters. */
interface DataBindingComponent
