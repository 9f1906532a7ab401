// Injected by the reader into article pages: tells the app (through pugpig:// commands) when the
// reader reaches the end of the article and when a figure's image is tapped.
(function () {
  if (window.pugpigArticleEvents) return;
  window.pugpigArticleEvents = true;

  function send(command) {
    window.location.href = 'pugpig://' + command;
  }

  var bottomSent = false;
  function checkBottom() {
    var scrolled = window.pageYOffset + window.innerHeight;
    if (!bottomSent && scrolled >= document.body.scrollHeight - 2) {
      bottomSent = true;
      send('onArticleScrolledToBottom');
    }
  }
  window.addEventListener('scroll', checkBottom);
  checkBottom();

  // Images of figures that are not links already open the image viewer with the figure's id.
  var images = document.querySelectorAll('figure img');
  for (var i = 0; i < images.length; i++) {
    var img = images[i];
    if (img.closest('a')) continue;
    var figure = img.closest('figure');
    var id = img.id || (figure && figure.id);
    if (!id) continue;
    img.addEventListener('click', (function (imageId) {
      return function () { send('onImageClick/' + encodeURIComponent(imageId)); };
    })(id));
  }
})();
