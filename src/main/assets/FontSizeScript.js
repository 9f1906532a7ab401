// Body of a function(fontSize) that the reader runs on each page: fontSize is the reader's scale
// (0.875 to 1.25), applied to the page's root font size so that text in em/rem follows it.
document.documentElement.style.fontSize = (fontSize * 100) + '%';
document.body.style.webkitTextSizeAdjust = (fontSize * 100) + '%';
